/*
 * STAND-IN for the phone: starts the app under Robolectric, MainActivity with the stand-ins of
 * stubs/, prints the remote on screen, then presses the buttons named in -Dpress (for example
 * -Dpress=power,volup) and prints what the IR emitter and ad stand-ins recorded. It is not a test:
 * the README's start command runs it.
 */
package gartavio.samsung.smart.tv.remote.control.stubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import gartavio.samsung.smart.tv.remote.control.MainActivity;
import gartavio.samsung.smart.tv.remote.control.utils.AdsManager;

@RunWith(RobolectricTestRunner.class)
public class RemoteAppHost {

    @Test
    public void run() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        System.out.println("MainActivity shows:");
        print(root);

        String press = System.getProperty("press", "");
        for (String name : press.split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            int id = activity.getResources().getIdentifier("btn_" + name, "id", activity.getPackageName());
            View button = id == 0 ? null : activity.findViewById(id);
            if (button == null || !button.performClick()) {
                System.out.println("press " + name + ": no such button is pressed");
                continue;
            }
            int sent = ShadowConsumerIrManager.transmissions.size();
            String line = "press " + name + ": ";
            if (sent > 0) {
                ShadowConsumerIrManager.Transmission last = ShadowConsumerIrManager.transmissions.get(sent - 1);
                line += "IR " + last.frequency + " Hz, " + last.pattern.length + " durations; ";
            }
            System.out.println(line + "ads shown: " + AdsManager.getInstance().getAdsShown());
        }
    }

    private static void print(View view) {
        if (view instanceof ImageButton) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId())
                    + (view.isShown() ? " (shown)" : " (invisible)"));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
