/*
 * STAND-IN for the ad and billing services, which can't be had here. It answers unpaid: isPremium
 * is false unless a test's own call to setPremium says otherwise. showAds shows nothing; it
 * records and logs each ad that would be shown.
 */
package gartavio.samsung.smart.tv.remote.control.utils;

import android.content.Context;
import android.util.Log;

public class AdsManager {

    private static final String TAG = "AdsManager";

    private static AdsManager instance;

    private boolean premium;
    private int adsShown;

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public boolean isPremium(Context context) {
        return premium;
    }

    /** For tests only: nothing in the app makes a user premium here. */
    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void showAds() {
        adsShown++;
        Log.i(TAG, "ad shown (" + adsShown + " in all)");
    }

    public int getAdsShown() {
        return adsShown;
    }
}
