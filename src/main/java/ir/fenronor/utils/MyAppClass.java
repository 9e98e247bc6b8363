/*
 * On startup it keeps a static application context and opens Hawk. It then fills in defaults from
 * resources: string flags go to Hawk, and the server url and the integer resume and subtitle
 * settings go to the default shared preferences. Each default is written only when its key is
 * absent, so changed values survive restarts.
 */
package ir.fenronor.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.orhanobut.hawk.Hawk;

import ir.fenronor.R;

/**
 * The application. It opens Hawk and stores the default of each setting that the player screen
 * reads and nothing in the program writes, leaving any value already stored.
 */
public class MyAppClass extends Application {

    /**
     * Null until onCreate runs, then set once for the process.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Must come before the Hawk storeDefault calls below, which read and write Hawk.
        Hawk.init(this).build();
        storeDefault("SHARE_VISIBLE", getString(R.string.default_share_visible));
        storeDefault("COUNTING_VISIBLE", getString(R.string.default_counting_visible));
        storeDefault("EXTERNAL_PLAYER", getString(R.string.default_external_player));

        SharedPreferences prefs = new PrefManager(this).prefs;
        // A single editor collects every missing default, and apply at the end writes them in one
        // batch without blocking.
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("SERVER_URL")) {
            editor.putString("SERVER_URL", getString(R.string.default_server_url));
        }
        storeDefault(prefs, editor, "VIDEO_RESUME", getResources().getInteger(R.integer.default_video_resume));
        storeDefault(prefs, editor, "TXT_SIZE", getResources().getInteger(R.integer.default_txt_size));
        storeDefault(prefs, editor, "TXT_COLOR", getResources().getColor(R.color.default_txt_color));
        storeDefault(prefs, editor, "BG_COLOR", getResources().getColor(R.color.default_bg_color));
        editor.apply();
    }

    private static void storeDefault(String key, String value) {
        if (!Hawk.contains(key)) {
            Hawk.put(key, value);
        }
    }

    private static void storeDefault(SharedPreferences prefs, SharedPreferences.Editor editor, String key, int value) {
        if (!prefs.contains(key)) {
            editor.putInt(key, value);
        }
    }
}
