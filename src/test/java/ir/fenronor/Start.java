/*
 * Runs as one JUnit test under Robolectric so the host's part can be driven from the command line.
 * System properties become Intent extras, and the activity is built and resumed. A poll loop then
 * advances real time and the main looper together in 100 ms steps, printing describe()'s one-line
 * summary only when it differs from the last. describe reads PlayerActivity's static player,
 * mediaSource and loadingBar, plus Robolectric's latest dialog, toast and started activity. Of
 * these statics only loadingBar is read without a null check, so the activity must have set it by
 * the end of setup(). The player is released before the server stops.
 */
package ir.fenronor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.source.MediaSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start (README): does the host's part. It serves the media under src/test/resources/media
 * from this machine, points SERVER_URL at it, starts PlayerActivity with the Intent extras given
 * as -Dextra.NAME=VALUE ("local:FILE" names a served file), runs the main looper for -Dseconds
 * (5 unless given) and prints what the screen shows whenever it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MediaServer server = new MediaServer();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SERVER_URL", server.url("")).commit();
        Intent intent = new Intent(app, PlayerActivity.class);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (!name.startsWith("extra.")) {
                continue;
            }
            // "extra." is six characters, so -Dextra.position=90 yields the key position.
            String key = name.substring(6);
            String value = System.getProperty(name);
            // "local:" is also six characters. For example, local:demo.mp4 becomes
            // server.url("demo.mp4").
            value = value.startsWith("local:") ? server.url(value.substring(6)) : value;
            // position goes in as a long and continue_watching_bool as a boolean; every other key
            // stays a String. A non-numeric position makes parseLong throw and ends the run, while
            // any text but "true" (ignoring case) parses as false.
            if (key.equals("position")) {
                intent.putExtra(key, Long.parseLong(value));
            } else if (key.equals("continue_watching_bool")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
            System.out.println("extra " + key + " = " + value);
        }
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        String shown = describe(activity);
        System.out.println("started | " + shown);
        // The bound is inclusive, so the default of 5 seconds gives 51 rounds, ms = 0 to 5000.
        // Long.getLong falls back to 5 when -Dseconds is missing or not a number.
        for (long ms = 0; ms <= Long.getLong("seconds", 5) * 1000; ms += 100) {
            // the player's own threads run in real time: the main looper keeps pace with them
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String now = describe(activity);
            if (!now.equals(shown)) {
                System.out.println(ms + " ms | " + now);
                shown = now;
            }
        }
        activity.releasePlayer();
        server.stop();
    }

    private static String describe(PlayerActivity activity) {
        // ExoPlayer's STATE_IDLE to STATE_ENDED are 1 to 4, so getPlaybackState() indexes this
        // array directly and index 0 goes unused.
        String[] states = {"", "IDLE", "BUFFERING", "READY", "ENDED"};
        MediaSource source = PlayerActivity.mediaSource;
        // getLatestDialog is the last dialog shown even after it is dismissed, hence the isShowing
        // check below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // peekNextStartedActivity leaves the Intent queued, so once another screen is started
        // every later line keeps reporting it. The latest toast likewise stays in every line once
        // shown.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The position in milliseconds is divided by 1000 and truncated, so 2999 ms prints as 2 s.
        return "title: " + ((TextView) activity.findViewById(R.id.filmname)).getText()
                + " | loading bar: " + (PlayerActivity.loadingBar.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + (PlayerActivity.player == null ? " | no player" : " | player: " + states[PlayerActivity.player.getPlaybackState()]
                + (PlayerActivity.player.getPlayWhenReady() ? " playing" : " paused")
                + " at " + PlayerActivity.player.getCurrentPosition() / 1000 + " s")
                + (source == null ? "" : " | source: " + source.getClass().getSimpleName()
                + " " + source.getMediaItem().localConfiguration.uri)
                + (dialog != null && dialog.isShowing() ? " | dialog shown" : "")
                + (ShadowToast.getTextOfLatestToast() == null ? "" : " | toast: " + ShadowToast.getTextOfLatestToast())
                + (started == null ? "" : " | started: " + started.getComponent() + " " + started.getDataString());
    }
}
