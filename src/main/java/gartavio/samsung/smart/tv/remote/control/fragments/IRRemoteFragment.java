/*
 * Shows a TV remote layout and, on each press of a wired button, sends a fixed IR code through the
 * device's consumer infrared emitter. onCreateView binds each button to a hex code string. The
 * click handler turns that string with prepareCommand into a comma-separated
 * "frequency,duration,..." text, passes it to a new sendCommandAsync task that parses it back into
 * ints and transmits off the main thread, then calls checkForAds. checkForAds keeps a press
 * counter in AppPreferences across calls and asks AdsManager to show ads every N presses for users
 * who are not premium.
 */
package gartavio.samsung.smart.tv.remote.control.fragments;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gartavio.samsung.smart.tv.remote.control.R;
import gartavio.samsung.smart.tv.remote.control.utils.AdsManager;
import gartavio.samsung.smart.tv.remote.control.utils.AppPreferences;

/**
 * Holds view references only; all IR state lives in the per-press code strings and the AsyncTask
 * that sends them.
 */
public class IRRemoteFragment extends Fragment {

    private ImageButton btn_power;
    private ImageButton btn_guide;
    private ImageButton btn_source;
    private ImageButton btn_up;
    private ImageButton btn_left;
    private ImageButton btn_right;
    private ImageButton btn_down;
    private ImageButton btn_ok;
    private ImageButton btn_volup;
    private ImageButton btn_voldown;
    private ImageButton btn_chup;
    private ImageButton btn_chdown;
    private ImageButton btn_tools;
    private ImageButton btn_info;
    private ImageButton btn_back;
    private ImageButton btn_exit;
    private ImageButton btn_menu;
    private ImageButton btn_mute;
    private ImageButton btn_smart;
    private Toast toast = null;

    /**
     * Takes no arguments, so it sets no Bundle and the fragment needs no saved state to rebuild
     * itself.
     */
    public static IRRemoteFragment newInstance(){
        return new IRRemoteFragment();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState)
    {

        // Passing false keeps the fragment framework in charge of attaching the view to the
        // container.
        View  rootView = inflater.inflate( R.layout.fragment_remote, container, false );

        // Look up the remote buttons

        btn_power = rootView.findViewById(R.id.btn_power);
        btn_guide = rootView.findViewById(R.id.btn_guide);
        btn_source = rootView.findViewById(R.id.btn_source);
        btn_up = rootView.findViewById(R.id.btn_up);
        btn_left =  rootView.findViewById(R.id.btn_left);
        btn_right = rootView.findViewById(R.id.btn_right);
        btn_down =  rootView.findViewById(R.id.btn_down);
        btn_ok = rootView.findViewById(R.id.btn_ok);
        btn_volup = rootView.findViewById(R.id.btn_volup);
        btn_voldown = rootView.findViewById(R.id.btn_voldown);
        btn_chup = rootView.findViewById(R.id.btn_chup);
        btn_chdown = rootView.findViewById(R.id.btn_chdown);
        btn_tools =  rootView.findViewById(R.id.btn_tools);
        btn_info =  rootView.findViewById(R.id.btn_info);
        btn_back =  rootView.findViewById(R.id.btn_back);
        btn_exit =  rootView.findViewById(R.id.btn_exit);
        btn_menu = rootView.findViewById(R.id.btn_menu);
        btn_mute = rootView.findViewById(R.id.btn_mute);
        btn_smart = rootView.findViewById(R.id.btn_smart);

        //Set on click listeners for all the application buttons.


        btn_power.setOnClickListener(view -> {
            // Every wired button repeats the same three steps: haptic tick, transmit its own fixed
            // code in the background, then count the press toward ads.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // A fresh task is built per press because an AsyncTask instance can be executed only
            // once, and a second execute would throw IllegalStateException.
            sendCommandAsync btn_power_command = new sendCommandAsync();
            btn_power_command.execute(prepareCommand("0000 006d 0022 0003 00a9 00a8 0015 003f 0015 003f 0015 003f 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003f 0015 003f 0015 003f 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 003f 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0015 0040 0015 0015 0015 003f 0015 003f 0015 003f 0015 003f 0015 003f 0015 003f 0015 0702 00a9 00a8 0015 0015 0015 0e6e"));
            checkForAds();
        });
        // Only this button has its icon swapped at runtime, so the layout's drawable for btn_guide
        // is never shown.
        btn_guide.setImageResource(R.drawable.btn_chlist);
        btn_guide.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_guide_command = new sendCommandAsync();
            btn_guide_command.execute(prepareCommand("0000 006d 0022 0003 ab a6 16 3c 16 3c 16 3c 16 13 16 13 16 13 16 13 16 13 16 3c 16 3d 16 3c 16 13 16 13 16 13 16 13 16 13 16 3c 16 3d 16 13 16 3c 16 13 16 3c 15 3d 16 13 16 13 16 13 15 3e 16 13 16 3d 16 13 16 13 16 3c 16 6d5 ad a5 16 3c 16 3c 16 3c 16 13 16 13 16 12 16 13 16 13 16 3c 16 3c 16 3c 16 12 17 12 16 13 16 13 16 13 16 3c 15 3d 16 13 16 3c 16 13 16 3c 15 3e 16 13 16 13 16 13 16 3d 16 13 16 3c 16 12 16 13 16 3c"));
            checkForAds();
        });

        btn_source.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_source_command = new sendCommandAsync();
            btn_source_command.execute(prepareCommand("0000 006d 0022 0003 ab a5 16 3c 16 3c 16 3c 16 12 16 13 16 13 16 13 16 13 16 3c 18 3b 16 3c 18 11 16 13 16 13 16 13 18 10 16 3c 16 13 16 13 17 12 16 13 16 13 16 13 17 12 16 12 16 3c 16 3c 16 3c 16 3c 17 3c 16 3c 18 3b 16 6d5 ab a5 17 3c 16 3c 16 3c 17 12 16 13 16 13 17 12 16 13 16 3c 16 3c 16 3c 16 13 16 12 17 11 17 13 16 13 16 3c 16 13 16 12 16 13 19 10 16 13 16 12 17 12 19 10 16 3c 16 3c 16 3c 16 3c 16 3c 18 3c 16 3d"));
            checkForAds();
        });

        btn_up.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_up_command = new sendCommandAsync();
            btn_up_command.execute(prepareCommand("0000 006d 0022 0003 aa a7 16 3d 16 3c 16 3d 16 13 16 13 16 14 15 13 16 13 16 3c 16 3d 16 3d 16 13 16 14 15 13 16 13 16 13 16 13 15 13 16 13 16 13 16 13 16 3d 15 3e 16 13 15 3d 16 3d 16 3d 16 3d 16 3d 16 13 16 13 16 3d 16 6d6 ae a2 15 3e 15 3e 15 3e 15 13 16 13 16 13 16 13 16 13 16 3d 15 3e 15 3d 16 13 16 13 16 13 16 13 16 13 16 13 16 13 15 14 16 13 15 13 16 3d 16 3d 16 13 16 3d 16 3d 15 3e 16 3c 16 3d 15 13 16 13 16 3c"));
            checkForAds();
        });

        btn_left.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_left_command = new sendCommandAsync();
            btn_left_command.execute(prepareCommand("0000 006d 0022 0003 aa a6 16 3d 16 3c 16 3c 16 13 15 13 16 13 16 13 19 f 1b 38 16 3c 15 3e 18 10 1a f 16 13 16 13 19 f 16 3c 16 13 16 3d 16 13 16 13 16 3c 16 3d 16 12 17 12 16 3c 16 13 16 3c 16 3c 16 13 16 13 16 3c 17 6d5 ae a3 16 3d 16 3c 15 3e 16 13 16 13 16 13 16 13 16 13 15 3e 15 3e 15 3d 16 13 16 13 19 10 16 13 16 13 16 3d 15 13 1a 39 16 13 16 13 18 3b 16 3d 16 12 16 13 19 3a 16 13 16 3c 16 3c 16 13 16 13 16 3d"));
            checkForAds();
        });

        btn_right.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_right_command = new sendCommandAsync();
            btn_right_command.execute(prepareCommand("0000 006d 0022 0003 ae a2 16 3c 15 3d 17 3c 16 12 16 13 16 13 16 13 16 13 15 3d 16 3c 16 3c 16 13 16 13 16 13 16 13 16 12 16 13 16 3c 16 13 16 13 16 13 16 3d 16 3d 15 13 16 3c 16 13 16 3c 16 3d 15 3e 16 13 16 12 16 3d 16 6d6 ac a5 16 3c 16 3c 15 3d 16 13 16 13 16 13 16 13 16 13 16 3c 16 3c 16 3c 16 13 16 13 16 13 16 13 16 13 16 13 16 3c 16 13 16 13 16 12 16 3c 16 3d 16 13 16 3c 16 13 16 3c 16 3c 16 3c 16 13 16 13 16 3c"));
            checkForAds();
        });

        btn_down.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_down_command = new sendCommandAsync();
            // This code's third and fourth words differ in form from the power code's, but
            // prepareCommand drops both words unread, so only the first two header words and the
            // durations matter.
            btn_down_command .execute(prepareCommand("0000 006d 0000 0022 00ac 00ac 0016 0040 0016 0040 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0016 0016 0016 0016 0016 0016 0016 0016 0040 0016 0040 0016 0016 0016 0016 0016 0040 0016 0040 0016 0040 0016 0040 0016 0016 0016 0016 0016 0040 0016 071c"));
            checkForAds();

        });

        btn_ok.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_ok_command = new sendCommandAsync();
            btn_ok_command.execute(prepareCommand("0000 006d 0022 0003 af a1 16 3c 16 3c 16 3c 17 12 19 f 16 13 17 12 16 10 1b 39 16 3c 16 3c 16 13 17 12 16 12 17 12 16 13 17 12 16 11 18 12 17 3c 19 10 16 3c 16 3c 16 12 17 3c 16 3c 19 3a 18 10 16 3c 16 12 17 13 19 3a 16 6d5 ad a4 16 3c 16 3c 16 3c 18 f 17 12 17 13 17 12 16 13 16 3c 17 3c 16 3d 18 11 18 11 16 11 17 13 19 10 18 11 16 11 18 12 19 3a 16 13 16 3c 16 3c 15 14 17 3c 18 3a 16 3c 16 12 17 3c 16 13 16 12 16 3c"));
            checkForAds();

        });

        btn_volup.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_volup_command = new sendCommandAsync();
            btn_volup_command.execute(prepareCommand("0000 006d 0000 0022 ac ac 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 16 16 16 16 16 16 40 16 40 16 40 16 40 16 40 16 071d"));
            checkForAds();

        });

        btn_voldown.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_voldown_command = new sendCommandAsync();
            btn_voldown_command.execute(prepareCommand("0000 006d 0000 0022 ac ac 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 40 16 40 16 16 16 40 16 16 16 16 16 16 16 16 16 16 16 16 16 40 16 16 16 40 16 40 16 40 16 40 16 071d"));
            checkForAds();
        });

        btn_chup.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_chup_command = new sendCommandAsync();
            btn_chup_command.execute(prepareCommand("0000 006d 0000 0022 ac ac 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 16 16 40 16 16 16 16 16 40 16 16 16 16 16 16 16 40 16 16 16 40 16 40 16 16 16 40 16 40 16 40 16 071d"));
            checkForAds();
        });

        btn_chdown.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_chdown_command = new sendCommandAsync();
            btn_chdown_command.execute(prepareCommand("0000 006d 0000 0022 ac ac 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 16 16 16 16 16 16 16 16 40 16 16 16 16 16 16 16 40 16 40 16 40 16 40 16 16 16 40 16 40 16 40 16 071d"));
            checkForAds();
        });

        btn_back.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_back_command = new sendCommandAsync();
            btn_back_command.execute(prepareCommand("0000 006d 0022 0003 ab a7 15 3d 16 3e 15 3d 16 13 16 13 16 13 16 13 15 13 16 3c 16 3e 15 3d 16 13 16 13 16 13 16 13 15 13 16 13 16 13 16 13 16 3c 15 3e 16 13 15 3d 16 13 19 3a 16 3d 16 3d 16 13 15 14 16 3d 16 13 16 3d 16 6d6 ab a6 16 3d 16 3d 16 3d 16 13 15 13 16 13 16 13 16 13 16 3c 16 3d 16 3d 16 13 15 13 19 10 16 13 16 13 16 13 16 13 15 13 16 3d 16 3d 16 13 16 3d 16 13 15 3e 16 3d 16 3d 16 13 16 13 16 3c 16 13 16 3d"));
            checkForAds();
        });

        btn_menu.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_menu_command = new sendCommandAsync();
            btn_menu_command.execute(prepareCommand("0000 006d 0000 0022 ac ac 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 40 16 40 16 40 16 16 16 16 16 16 16 16 16 16 16 16 16 40 16 16 16 40 16 40 16 16 16 16 16 16 16 40 16 16 16 40 16 16 16 16 16 40 16 40 16 40 16 071d"));

            checkForAds();
        });

        btn_mute.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_mute_command = new sendCommandAsync();
            btn_mute_command.execute(prepareCommand("0000 006d 0022 0003 af a1 16 3d 16 3d 16 3d 16 13 16 13 16 13 16 13 16 13 15 3d 16 3c 16 3e 15 13 16 13 16 13 15 14 15 13 16 3d 16 3d 16 3d 16 3d 16 13 15 14 18 10 16 13 16 13 16 13 16 13 16 13 16 3d 16 3c 16 3d 16 3d 16 6d6 aa a7 16 3d 16 3d 16 3d 16 13 16 13 16 13 16 13 16 13 15 3e 15 3e 15 3d 16 13 16 13 16 13 16 13 16 13 16 3c 16 3d 16 3d 16 3d 16 13 16 13 15 13 16 13 16 13 16 13 16 13 16 13 16 3d 16 3d 16 3d 16 3d"));
            checkForAds();
        });

        btn_smart.setOnClickListener(view -> {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendCommandAsync btn_smart_command = new sendCommandAsync();
            btn_smart_command.execute(prepareCommand("0000 006d 0022 0003 ab a5 16 3c 16 3c 16 3d 16 12 19 f 17 11 17 13 19 10 18 3b 16 3c 16 3c 16 12 16 13 16 13 16 13 16 13 16 3d 17 11 16 13 16 3c 16 3c 16 3c 18 3b 16 13 16 11 18 3c 16 3c 16 13 16 13 16 11 17 13 19 3b 16 6d5 ac a5 16 3c 16 3c 17 3c 16 f 19 12 16 13 19 10 16 13 16 3c 16 3c 16 3d 18 f 19 10 16 12 17 13 18 11 16 3c 17 12 16 13 18 3b 17 3c 16 3c 18 3b 16 12 17 12 16 3d 16 3c 17 12 16 13 16 12 16 13 18 3b"));
            checkForAds();
        });

        // These three buttons get no listener and are hidden with INVISIBLE rather than GONE, so
        // they still take their space and the grid keeps its shape.
        btn_tools.setVisibility(View.INVISIBLE);
        btn_info.setVisibility(View.INVISIBLE);
        btn_exit.setVisibility(View.INVISIBLE);

        //Return the generated view.
        return rootView;
    }

    /**
     * Runs on the main thread after the transmit task has been queued, so an ad can appear while
     * the IR burst is still being sent.
     */
    public void checkForAds() {
        if (!AdsManager.getInstance().isPremium(getActivity())) {
            // The counter is read and written through AppPreferences, so it persists across
            // presses and fragment instances rather than living in a field.
            int clicks = AppPreferences.getInstance(getContext()).getInt("buttonClicksCount", 0);
            int clicksAdsInterval = AppPreferences.getInstance(getContext()).getInt("clicksAdsInterval", 5);
            int newClicks = clicks + 1;
            AppPreferences.getInstance(getContext()).saveData("buttonClicksCount", newClicks);
            // With the default interval of 5, a stored count of 4 becomes 5 and 5 % 5 == 0 shows
            // ads; counts 6 to 9 show nothing until 10.
            if (newClicks % clicksAdsInterval == 0) {
                AdsManager.getInstance().showAds();
            }
        }
    }

    /**
     * Parses a space-separated hex code whose first four words are a header and whose remaining
     * words are on/off durations. It returns a decimal string with the carrier frequency first and
     * every duration after it, each followed by a comma, ready for doInBackground to split.
     */
    public String prepareCommand(String command) {
        // Wrapped in an ArrayList because the list from Arrays.asList is fixed-size and the remove
        // calls below would throw UnsupportedOperationException.
        List<String> array = new ArrayList<String>(Arrays.asList(command.split(" ")));
        array.remove(0); // pop the format word
        // Removing index 0 each time shifts the list, so these four removals consume the header
        // words strictly in order; fewer than four words would throw IndexOutOfBoundsException.
        int frequencyCode = Integer.parseInt(array.remove(0), 16); // carrier frequency code
        array.remove(0); // pop the first sequence length
        array.remove(0); // pop the second sequence length
        // Each remaining token is read as hex and scaled by 26, so a token "10" (16) becomes
        // "416". A token that is not hex throws NumberFormatException on the UI thread inside the
        // click handler.
        for (int i = 0; i < array.size(); i++) {
            array.set(i, Integer.toString(Integer.parseInt(array.get(i), 16) * 26));
        } // Convert every hexadecimal duration to microseconds
        // Worked example: the code word 006d is 109, so 1000000 / (109 * 0.241246) is about
        // 38028.87, and the cast sends 38028. A code of 0 gives Infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        double frequency = 1000000 / (frequencyCode * 0.241246);
        // Inserted at the front after the loop so the frequency is not scaled like a duration, and
        // so doInBackground can take it from index 0.
        array.add(0, Integer.toString((int) frequency));
        // Every value gets a trailing comma, including the last. String.split drops the trailing
        // empty piece, so the parser sees exactly one entry per value.
        String pattern = "";
        for (String value : array)
            pattern += value + ",";
        return pattern;
    }

    //AsyncTask to transmit TV command off the main thread.
    private class sendCommandAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Splits the prepared text, sends entry 0 as the carrier frequency and the rest as the int
         * pattern, and returns null because nothing is passed on to onPostExecute.
         */
        @Override
        protected Void doInBackground(String... strings) {

            String command = strings[0];
            // Any failure in lookup or parsing is caught and dropped, so a bad code or a missing
            // service makes the press do nothing instead of crashing the worker thread.
            try {
                // getContext() returns null once the fragment is detached, so a task that finishes
                // after the user leaves the screen exits without sending.
                if (getContext() != null) {
                    ConsumerIrManager irManager = (ConsumerIrManager) getContext().getSystemService(Context.CONSUMER_IR_SERVICE);
                    // Devices without an IR emitter skip transmission silently; the user gets no
                    // message.
                    if (irManager != null && irManager.hasIrEmitter() && command != null) {
                        String[] pattern = command.split(",");
                        // One slot fewer than the split array because entry 0 is the frequency. A
                        // string holding only a frequency yields an empty pattern.
                        int[] newPattern = new int[pattern.length - 1];
                        for (int i = 0; i < newPattern.length; i++) {
                            newPattern[i] = Integer.parseInt(pattern[i + 1]);
                        }
                        try {
                            // ConsumerIrManager.transmit throws IllegalArgumentException for
                            // patterns it rejects, and that case is logged here rather than left
                            // to the outer catch.
                            irManager.transmit(Integer.parseInt(pattern[0]), newPattern);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Left empty; transmission returns no result for the UI thread to act on.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

}
