/*
 * Starts MainActivity through Robolectric's whole create-to-resume setup and checks the remote's
 * layout. The sixteen buttons in VISIBLE_BUTTONS must be shown with click listeners. The tools,
 * info and exit buttons must be invisible and unwired. The guide button must use the channel-list
 * drawable.
 */
package gartavio.samsung.smart.tv.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * IRRemoteFragmentTest presses this same set and expects one transmission per entry, so
     * changing it changes that test's counts.
     */
    public static final int[] VISIBLE_BUTTONS = {
            R.id.btn_power, R.id.btn_guide, R.id.btn_source, R.id.btn_up, R.id.btn_left,
            R.id.btn_right, R.id.btn_down, R.id.btn_ok, R.id.btn_volup, R.id.btn_voldown,
            R.id.btn_chup, R.id.btn_chdown, R.id.btn_back, R.id.btn_menu, R.id.btn_mute,
            R.id.btn_smart };

    @Test
    public void startShowsTheRemote() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (int id : VISIBLE_BUTTONS) {
            View button = activity.findViewById(id);
            // isShown also needs every ancestor to be visible and attached, not just the button
            // itself.
            assertTrue(button.isShown());
            assertTrue(button.hasOnClickListeners());
        }
        for (int id : new int[] { R.id.btn_tools, R.id.btn_info, R.id.btn_exit }) {
            View button = activity.findViewById(id);
            // INVISIBLE, not GONE: these buttons still take up their place in the layout.
            assertEquals(View.INVISIBLE, button.getVisibility());
            assertFalse(button.hasOnClickListeners());
        }
        ImageButton guide = activity.findViewById(R.id.btn_guide);
        // The shadow records the resource id the drawable was created from, which the drawable
        // itself does not expose.
        assertEquals(R.drawable.btn_chlist, shadowOf(guide.getDrawable()).getCreatedFromResId());
    }
}
