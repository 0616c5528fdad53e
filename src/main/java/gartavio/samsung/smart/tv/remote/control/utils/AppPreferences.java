/*
 * Keeps one private SharedPreferences file behind a process-wide instance bound to the application
 * context. Reads return the stored value or the caller's default. Writes go through apply(), so
 * they are visible to later reads on the same instance at once and reach disk in the background.
 */
package gartavio.samsung.smart.tv.remote.control.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and counters, kept in SharedPreferences.
 */
public class AppPreferences {

    private static final String PREFERENCES_NAME = "app_preferences";

    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        // The application context is held rather than the caller's, so the shared instance never
        // keeps an activity alive.
        Context appContext = context.getApplicationContext();
        // A different application context, such as the fresh application each Robolectric test
        // gets, rebuilds the instance instead of reusing one bound to the old context.
        if (instance == null || instance.context != appContext) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * @return the saved string, or "" when none is saved
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void saveData(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
