/*
 * Drives the infrared remote through MainActivity, with a shadow ConsumerIrManager that records
 * each transmission. It checks which codes are sent, how presses are counted in AppPreferences
 * under buttonClicksCount, and when AdsManager shows an ad. AdsManager is shared across tests, so
 * ad counts are compared with their value at the start, and premium is switched off after each
 * test.
 */
package gartavio.samsung.smart.tv.remote.control.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import gartavio.samsung.smart.tv.remote.control.MainActivity;
import gartavio.samsung.smart.tv.remote.control.MainActivityTest;
import gartavio.samsung.smart.tv.remote.control.R;
import gartavio.samsung.smart.tv.remote.control.stubs.ShadowConsumerIrManager;
import gartavio.samsung.smart.tv.remote.control.stubs.ShadowConsumerIrManager.Transmission;
import gartavio.samsung.smart.tv.remote.control.utils.AdsManager;
import gartavio.samsung.smart.tv.remote.control.utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class IRRemoteFragmentTest {

    private final AdsManager ads = AdsManager.getInstance();
    private AppPreferences preferences;

    @Before
    public void setUp() {
        // Each press's task runs as soon as it is executed, so its transmission can be read at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The counts below assume the shadow starts from a reset state.
        ShadowConsumerIrManager.reset();
        // Robolectric gives each test a fresh application, so these preferences start empty and
        // getInstance rebinds to that application.
        preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ads.setPremium(false);
    }

    private static Activity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachButtonTransmitsItsOwnCode() {
        Activity activity = start();
        for (int id : MainActivityTest.VISIBLE_BUTTONS) {
            activity.findViewById(id).performClick();
        }

        List<Transmission> sent = ShadowConsumerIrManager.transmissions;
        // One transmission per press: sixteen buttons give sixteen.
        assertEquals(16, sent.size());
        Set<String> codes = new HashSet<>();
        for (Transmission transmission : sent) {
            codes.add(transmission.frequency + Arrays.toString(transmission.pattern));
        }
        // Frequency and pattern joined as one key; sixteen distinct keys mean no two buttons share
        // a code.
        assertEquals(16, codes.size());

        // The first press was power, so its carrier frequency, pattern length, first four
        // durations and last duration are checked as exact values.
        Transmission power = sent.get(0);
        assertEquals(38028, power.frequency);
        assertEquals(74, power.pattern.length);
        assertArrayEquals(new int[] { 4394, 4368, 546, 1638 }, Arrays.copyOf(power.pattern, 4));
        assertEquals(96044, power.pattern[73]);
    }

    @Test
    public void everyIntervalthPressShowsAnAdUnlessPremium() {
        int before = ads.getAdsShown();
        Activity activity = start();
        // With the default interval of five, presses one to four show no ad and press five shows
        // one.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.btn_volup).performClick();
        }
        assertEquals(before, ads.getAdsShown());
        activity.findViewById(R.id.btn_volup).performClick();
        assertEquals(before + 1, ads.getAdsShown());

        // The count carries over to a new fragment through the preferences.
        Activity again = start();
        for (int i = 0; i < 5; i++) {
            again.findViewById(R.id.btn_mute).performClick();
        }
        assertEquals(before + 2, ads.getAdsShown());
        assertEquals(10, preferences.getInt("buttonClicksCount", 0));

        // With the interval at three and the count at 10, press 11 shows nothing and press 12, a
        // multiple of three, shows an ad.
        preferences.saveData("clicksAdsInterval", 3);
        again.findViewById(R.id.btn_ok).performClick();
        assertEquals(before + 2, ads.getAdsShown());
        again.findViewById(R.id.btn_ok).performClick();
        assertEquals(before + 3, ads.getAdsShown());

        ads.setPremium(true);
        for (int i = 0; i < 6; i++) {
            again.findViewById(R.id.btn_ok).performClick();
        }
        assertEquals(before + 3, ads.getAdsShown());
        // Premium presses still transmit (18 = 5 + 5 + 2 + 6) but do not add to the count, which
        // stays at 12.
        assertEquals(12, preferences.getInt("buttonClicksCount", 0));
        assertEquals(18, ShadowConsumerIrManager.transmissions.size());
    }

    @Test
    public void withoutAnEmitterNothingIsSentButThePressCounts() {
        // With no emitter the power press sends nothing, yet the count still reaches 1.
        ShadowConsumerIrManager.setHasIrEmitter(false);
        start().findViewById(R.id.btn_power).performClick();

        assertTrue(ShadowConsumerIrManager.transmissions.isEmpty());
        assertEquals(1, preferences.getInt("buttonClicksCount", 0));
    }

    /**
     * Durations become microseconds at a whole 26 µs per cycle (1000000 / 38028, truncated): 15
     * cycles give 390 and 1749 give 45474. The length words 0022 and 0003 do not appear in the
     * result.
     */
    @Test
    public void prepareCommandPutsTheFrequencyFirstAndDropsTheLengthWords() {
        // 006d gives 1000000 / (109 * 0.241246) = 38028.87; "f" and "6d5" are read as hex.
        assertEquals("38028,390,45474,",
                IRRemoteFragment.newInstance().prepareCommand("0000 006d 0022 0003 f 6d5"));
    }
}
