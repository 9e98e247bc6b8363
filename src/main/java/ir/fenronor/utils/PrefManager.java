/*
 * Thin reader over the app's default shared preferences, which MyAppClass also fills with defaults
 * through the prefs field.
 */
package ir.fenronor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings. A key never stored reads as null from getString and 0 from getInt.
 */
public class PrefManager {

    /**
     * Package-private, so same-package code can write through it while other code only reads
     * through the getters.
     */
    final SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
