/*
 * Robolectric tests of playback against MediaServer. They cover which media source each stream
 * type gets, where playback starts given the saved position and the VIDEO_RESUME setting, and how
 * pausing saves the position. They also cover how loads and the end of playback update the
 * continue-watching table, and how errors fall back to a clip or wait for the network. Positions
 * are saved in Hawk under m_ plus the content id.
 */
package ir.fenronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.TimerTask;

import database.ContinueWatchingDatabase;

public class PlaybackTest extends PlayerTestBase {

    private static String source() {
        // The uri the current media source was built for.
        return PlayerActivity.mediaSource.getMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void playsEachStreamTypeThroughItsSource() throws Exception {
        // While the server answers 503, the loading bar shows and the audio button stays disabled;
        // once it answers, the same start reaches ready.
        server.available = false;
        start(stream("clip.mp4", "mp4"));
        assertEquals(View.VISIBLE, PlayerActivity.loadingBar.getVisibility());
        assertFalse(PlayerActivity.audioButton.isEnabled());
        server.available = true;
        waitReady();
        assertTrue(PlayerActivity.mediaSource instanceof ProgressiveMediaSource);
        // Progressive requests carry the User-Agent "exoplayer", and HLS requests carry one
        // starting with "oxoo".
        assertEquals("exoplayer", server.lastUserAgent);
        TextView title = activity.findViewById(R.id.filmname);
        assertEquals("Demo", title.getText().toString());
        Rect shown = new Rect();
        // The title is fully on screen: its visible rect is as tall as the view and is not empty.
        assertTrue(title.getGlobalVisibleRect(shown) && shown.height() == title.getHeight() && shown.height() > 0);
        assertEquals(View.GONE, PlayerActivity.loadingBar.getVisibility());
        assertTrue(PlayerActivity.audioButton.isEnabled());

        start(stream("stream.m3u8", "m3u8"));
        waitReady();
        assertTrue(PlayerActivity.mediaSource instanceof HlsMediaSource);
        assertTrue(server.lastUserAgent.startsWith("oxoo"));

        // no RTMP server here: the stream ends in the error path
        start(stream("clip.mp4", "rtmp").putExtra("stream_url", "rtmp://localhost/live/clip"));
        assertEquals("rtmp://localhost/live/clip", source());
        // The failure swaps in uploads/error.mp4 from the same server.
        waitFor(() -> source().equals(server.url("uploads/error.mp4")));
    }

    @Test
    public void resumeFollowsSavedPositionAndSetting() throws Exception {
        // Saved position and VIDEO_RESUME pairs: 59 999 with 1 starts at 0, 90 000 with 1 resumes
        // at 90 000, and 90 000 with 2 starts at 0.
        long[][] cases = {{59_999, 1}, {90_000, 1}, {90_000, 2}};
        long[] expectedStart = {0, 90_000, 0};
        for (int i = 0; i < cases.length; i++) {
            Hawk.put("m_7", cases[i][0]);
            prefs().edit().putInt("VIDEO_RESUME", (int) cases[i][1]).commit();
            start(movie("7", "clip.mp4"));
            waitReady();
            long position = PlayerActivity.player.getCurrentPosition();
            // Playback runs on before the read, so the position may lie up to 10 000 ms past the
            // expected start.
            assertTrue(Arrays.toString(cases[i]) + " started at " + position,
                    position >= expectedStart[i] && position < expectedStart[i] + 10_000);
        }
        // no setting: ready at the saved position, paused
        prefs().edit().remove("VIDEO_RESUME").commit();
        start(movie("7", "clip.mp4"));
        waitReady();
        assertFalse(PlayerActivity.player.getPlayWhenReady());
        assertTrue(PlayerActivity.player.getCurrentPosition() >= 90_000);
        assertEquals(View.GONE, PlayerActivity.loadingBar.getVisibility());
    }

    @Test
    public void pausingKeepsThePositionToResumeFrom() throws Exception {
        start(movie("9", "clip.mp4"));
        waitReady();
        PlayerActivity.player.seekTo(95_000);
        // Waits until the seek has settled before pausing, so the saved value reflects 95 000.
        waitFor(() -> PlayerActivity.isReady && PlayerActivity.player.getCurrentPosition() >= 95_000);
        // Pausing through the activity lifecycle writes m_9.
        controller.pause();
        assertFalse(PlayerActivity.player.getPlayWhenReady());
        assertTrue(Hawk.<Long>get("m_9") >= 95_000);

        prefs().edit().putInt("VIDEO_RESUME", 1).commit();
        start(movie("9", "clip.mp4"));
        waitReady();
        // With VIDEO_RESUME set to 1, the next start resumes from that saved point.
        assertTrue(PlayerActivity.player.getCurrentPosition() >= 95_000);
    }

    @Test
    public void eachLoadIsRecordedAndTheEndUpdatesIt() throws Exception {
        start(movie("31", "clip.mp4"));
        waitReady();
        ContinueWatchingDatabase db = ContinueWatchingDatabase.getInstance(app);
        // After the load, the row holds the title, position 0, the stream url and the category
        // movie.
        waitFor(() -> row(db, "31").equals("Movie 31 0 " + server.url("clip.mp4") + " movie"));
        // loaded twice (continue watching, then the final load): the id is kept once
        assertEquals(Arrays.asList("0", "31"), Hawk.get("poster_watch"));

        // Writing 5000 straight into the table makes the reset at the end observable.
        db.getOpenHelper().getWritableDatabase().execSQL("UPDATE continue_watching SET position = ?", new Object[]{5000});
        assertTrue(row(db, "31").startsWith("Movie 31 5000 "));
        // Seeking close to the end leads to STATE_ENDED, after which the row's position is back to
        // 0.
        PlayerActivity.player.seekTo(119_500);
        waitForState(Player.STATE_ENDED);
        waitFor(() -> row(db, "31").startsWith("Movie 31 0 "));
    }

    private static String row(ContinueWatchingDatabase db, String id) {
        try (Cursor c = db.getOpenHelper().getReadableDatabase().query(
                "SELECT title, position, streamUrl, categoryType FROM continue_watching WHERE contentId = ?", new Object[]{id})) {
            // Returns an empty string when no row has the id.
            return c.moveToFirst() ? c.getString(0) + " " + c.getLong(1) + " " + c.getString(2) + " " + c.getString(3) : "";
        }
    }

    @Test
    public void errorPlaysTheClipOnlineAndWaitsForTheNetworkOffline() throws Exception {
        start(stream("missing.mp4", "mp4"));
        // A 404 swaps in the error clip, which then plays.
        waitFor(() -> source().equals(server.url("uploads/error.mp4")));
        waitReady();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        server.available = false;
        start(stream("clip.mp4", "mp4"));
        // With the server down and no active network, a dialog shows and playback stays paused.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(PlayerActivity.player.getPlayWhenReady());

        server.available = true;
        // Once the network and server are back, the dialog closes and the original clip loads
        // again.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        waitFor(() -> !dialog.isShowing());
        waitReady();
        assertEquals(server.url("clip.mp4"), source());
        // the dialog's check stopped with the dialog
        assertThrows(IllegalStateException.class, () -> PlayerActivity.hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));

        // The dialog's close_app button finishes the activity.
        dialog.findViewById(R.id.close_app).performClick();
        assertTrue(activity.isFinishing());
    }
}
