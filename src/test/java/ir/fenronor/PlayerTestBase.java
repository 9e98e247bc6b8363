/*
 * Gives Robolectric tests of PlayerActivity a shared fixture. Before each test a MediaServer
 * starts and its base URL is stored as SERVER_URL in the default preferences. A test then builds
 * the activity with start() from an Intent made by stream() or movie(), and the waitFor helpers
 * advance the main looper until the player reaches a state. After each test the player is released
 * before the server stops.
 */
package ir.fenronor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts PlayerActivity as the host does, with streams served from this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {

    MediaServer server;
    Application app;
    ActivityController<PlayerActivity> controller;
    PlayerActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new MediaServer();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so SERVER_URL is stored before start() can build an
        // activity that reads it.
        prefs().edit().putString("SERVER_URL", server.url("")).commit();
        // A static field keeps its value between tests in the same sandbox, so it is reset here.
        PlayerActivity.isFullscreen = false;
    }

    @After
    public void stopServer() {
        // activity stays null when a test never called start(). Releasing the player first stops
        // its loads before their server goes away.
        if (activity != null) {
            activity.releasePlayer();
        }
        server.stop();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * The file is resolved against the served root by server.url. The key "stream_Type" is spelled
     * exactly as it must be read.
     */
    Intent stream(String file, String type) {
        return new Intent(app, PlayerActivity.class).putExtra("stream_url", server.url(file))
                .putExtra("stream_Type", type).putExtra("stream_title", "Demo");
    }

    /** The continue-watching extras of a movie. */
    Intent movie(String id, String file) {
        // Builds on stream() with type mp4. The poster URL points at the same local server, and
        // position is put as a long.
        return stream(file, "mp4").putExtra("continue_watching_bool", true).putExtra("content_id", id)
                .putExtra("title", "Movie " + id).putExtra("image_url", server.url("poster.jpg"))
                .putExtra("category_type", "movie").putExtra("server_type", "mp4").putExtra("position", 0L);
    }

    PlayerActivity start(Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // returning it.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper, at the pace of the player's own threads, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 400 rounds of 25 ms real sleep plus 100 ms of looper time, so it
        // gives up after about 10 s of wall clock and 40 s of looper time. A condition that
        // already holds skips the loop.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A final check turns a timeout into a test failure rather than a silent return.
        assertTrue(condition.getAsBoolean());
    }

    static void waitForState(int state) throws InterruptedException {
        // player is a static of PlayerActivity and is null until the activity builds it, so null
        // counts as not yet.
        waitFor(() -> PlayerActivity.player != null && PlayerActivity.player.getPlaybackState() == state);
    }

    static void waitReady() throws InterruptedException {
        waitForState(Player.STATE_READY);
    }

    /** Lets animations end. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
