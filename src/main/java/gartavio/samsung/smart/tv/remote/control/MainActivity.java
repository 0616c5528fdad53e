/*
 * Shows the infrared remote screen by placing a new IRRemoteFragment into the activity's root
 * content view on a first start.
 */
package gartavio.samsung.smart.tv.remote.control;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import gartavio.samsung.smart.tv.remote.control.fragments.IRRemoteFragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // Adding the fragment again after recreation would stack a second copy over the one
            // the fragment manager restores.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, IRRemoteFragment.newInstance())
                    .commit();
        }
    }
}
