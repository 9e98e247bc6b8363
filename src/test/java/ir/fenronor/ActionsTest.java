/*
 * Robolectric tests of the player screen's action buttons: the track dialog opened by the audio
 * button, the confirmation and access gates of the external players, the share text and link, and
 * how a stream type chooses between the WebView and the player. Each test starts the screen with a
 * stream or movie intent through PlayerTestBase, then checks views, toasts, fragments and started
 * activities.
 */
package ir.fenronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.fenronor.utils.TrackSelectionDialog;

public class ActionsTest extends PlayerTestBase {

    @Test
    public void audioButtonListsTheTracksAndPickingOneSetsTheOverride() throws Exception {
        start(stream("clip.mp4", "mp4"));
        waitReady();
        activity.findViewById(R.id.img_audio).performClick();
        idle();
        // The dialog is the only fragment the button adds, so it sits at index 0.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof TrackSelectionDialog);
        ListView list = ((AlertDialog) fragment.getDialog()).getListView();
        DefaultTrackSelector selector = (DefaultTrackSelector) PlayerActivity.player.getTrackSelector();
        TrackGroupArray videoGroups = selector.getCurrentMappedTrackInfo().getTrackGroups(0);
        // The clip yields one row, and the screen's choiceItems gets the same single label.
        assertEquals(1, list.getCount());
        assertEquals(1, activity.choiceItems.size());

        // Clicking row 0 runs the dialog's pick handler, which sets the override and dismisses, so
        // the fragment is no longer added.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(selector.getParameters().hasSelectionOverride(0, videoGroups));
        assertFalse(fragment.isAdded());
    }

    /**
     * Clicks a button of the newest dialog, then idles so its handler has run before the next
     * check.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void externalPlayersAskFirstAndStayBehindTheSubscription() throws Exception {
        // opened without continue watching, the buttons still have the stream to hand on
        start(stream("clip.mp4", "mp4"));
        waitReady();
        activity.findViewById(R.id.vlcplayer).performClick();
        // Pressing the button pauses playback before asking.
        assertFalse(PlayerActivity.player.getPlayWhenReady());
        answer(DialogInterface.BUTTON_NEGATIVE);

        start(movie("5", "clip.mp4"));
        waitReady();
        activity.findViewById(R.id.mxplayer).performClick();
        assertFalse(PlayerActivity.player.getPlayWhenReady());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining resumes playback.
        assertTrue(PlayerActivity.player.getPlayWhenReady());

        activity.findViewById(R.id.vlcplayer).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting without access shows a toast instead of opening a player.
        assertEquals(1, ShadowToast.shownToastCount());
        // a subscription alone does not pass: a signed-in user is needed too
        prefs().edit().putString("SUBS_COLUMN_STATUS", "active").commit();
        activity.findViewById(R.id.mxplayer).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, ShadowToast.shownToastCount());
        // No external player or other activity was started through any of this.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private String shared() {
        // Takes the chooser that ShareUtils started and unwraps the send intent inside it to read
        // the shared text.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareOffersTheTextWithTheMovieLink() throws Exception {
        start(movie("7", "clip.mp4"));
        activity.findViewById(R.id.share_iv2).performClick();
        String text = shared();
        assertTrue(text.contains("Movie 7"));
        // The link path is built from the content id, under movie for the movie category.
        assertTrue(text.endsWith("https://example.com/share/movie/7.html"));
    }

    @Test
    public void shareLinksOtherCategoriesToSeriesAndNeedsATitle() throws Exception {
        start(movie("8", "clip.mp4").putExtra("category_type", "tvseries"));
        activity.findViewById(R.id.share_iv2).performClick();
        // A tvseries category puts the id under series.
        assertTrue(shared().endsWith("/share/series/8.html"));

        Intent untitled = movie("8", "clip.mp4");
        untitled.removeExtra("title");
        start(untitled);
        activity.findViewById(R.id.share_iv2).performClick();
        // Without a title the button shows a toast and starts nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void embeddedStreamsOpenInTheWebView() throws Exception {
        start(stream("clip.mp4", "mp4"));
        String page = server.url("embed.html");
        // Type "embed" hands the page to WebViewActivity as its url extra instead of playing it.
        activity.playStream(page, "embed", activity, "7");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // WebViewActivity sets the WebView as its content, so it is the first child of the content
        // frame.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // Type mp4 plays in the player, so the media source carries the url and no activity
        // starts.
        activity.playStream(server.url("uploads/error.mp4"), "mp4", activity, "7");
        assertEquals(server.url("uploads/error.mp4"), PlayerActivity.mediaSource.getMediaItem().localConfiguration.uri.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
