/*
 * Robolectric tests of the player screen's own controls: lock, details, aspect ratio, speed,
 * fullscreen, back, the volume and brightness sliders, the comment button on scroll, and the
 * settings that shape the screen at start. They press views by id and check visibility, player
 * state and window settings. The click helper idles the main looper after each press so posted
 * work and animations finish before the checks.
 */
package ir.fenronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

public class ControlsTest extends PlayerTestBase {

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void lockFadesTheControlsOutAndUnlockBringsThemBack() throws Exception {
        start(stream("clip.mp4", "mp4"));
        click(R.id.screen_lock_btn);
        // Locking hides the controller and leaves only the lock_open button showing.
        assertEquals(View.GONE, visibility(R.id.controller_xcreen));
        assertEquals(View.VISIBLE, visibility(R.id.lock_open));
        click(R.id.lock_open);
        assertEquals(View.VISIBLE, visibility(R.id.controller_xcreen));
        // Alpha back at 1 shows that the fade-in has finished, not merely started.
        assertEquals(1f, activity.findViewById(R.id.controller_xcreen).getAlpha(), 0f);
        assertEquals(View.GONE, visibility(R.id.lock_open));
    }

    @Test
    public void detailsExpandAndCollapse() throws Exception {
        start(stream("clip.mp4", "mp4"));
        TextView details = activity.findViewById(R.id.tv_details);
        click(R.id.tv_detai45ls);
        // tv_detai45ls lifts the line limit to 100 and gives way to tv_detai45ls2, which restores
        // the 3-line limit.
        assertEquals(100, details.getMaxLines());
        assertEquals(View.VISIBLE, visibility(R.id.tv_detai45ls2));
        assertEquals(View.GONE, visibility(R.id.tv_detai45ls));
        click(R.id.tv_detai45ls2);
        assertEquals(3, details.getMaxLines());
        assertEquals(View.VISIBLE, visibility(R.id.tv_detai45ls));
    }

    @Test
    public void aspectRatioAlternatesFillAndFit() throws Exception {
        start(stream("clip.mp4", "mp4"));
        click(R.id.aspect_ratio_iv);
        // The first press switches to fill, scaling the video with cropping, and the next press
        // returns to fit.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, PlayerActivity.playerView.getResizeMode());
        assertEquals(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING, PlayerActivity.player.getVideoScalingMode());
        click(R.id.aspect_ratio_iv);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, PlayerActivity.playerView.getResizeMode());
    }

    @Test
    public void speedPanelShowsAndHidesAndStepsTheSpeed() throws Exception {
        start(stream("clip.mp4", "mp4"));
        waitReady();
        click(R.id.playbackspeed);
        assertEquals(View.VISIBLE, visibility(R.id.playback));
        click(R.id.playbackplus);
        // Each press steps by 0.1: 1.0 up to 1.1, then back down to 1.0.
        assertEquals(1.1f, PlayerActivity.player.getPlaybackParameters().speed, 1e-6);
        click(R.id.playbackneg);
        assertEquals(1.0f, PlayerActivity.player.getPlaybackParameters().speed, 1e-6);
        click(R.id.playbackspeed);
        assertEquals(View.GONE, visibility(R.id.playback));
    }

    @Test
    public void speedStaysWithinItsBounds() throws Exception {
        start(stream("clip.mp4", "mp4"));
        TextView text = activity.findViewById(R.id.playbacktext);
        // Thirty presses from 1.0 would reach 4.0, yet the speed stops at 3.0; forty presses down
        // stop at 0.1, never reaching zero.
        for (int i = 0; i < 30; i++) {
            activity.findViewById(R.id.playbackplus).performClick();
        }
        // The label shows the speed with one decimal.
        assertEquals("3.0", text.getText().toString());
        assertEquals(3.0f, PlayerActivity.player.getPlaybackParameters().speed, 1e-6);
        for (int i = 0; i < 40; i++) {
            activity.findViewById(R.id.playbackneg).performClick();
        }
        assertEquals("0.1", text.getText().toString());
        assertEquals(0.1f, PlayerActivity.player.getPlaybackParameters().speed, 1e-6);
    }

    @Test
    public void fullscreenToggleSwitchesFullscreenAndPortrait() throws Exception {
        start(stream("clip.mp4", "mp4"));
        click(R.id.bozorg);
        assertTrue(PlayerActivity.isFullscreen);
        // Fullscreen follows the sensor between both landscape orientations and brings up the
        // volume slider layout.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, visibility(R.id.volumeLayout));
        click(R.id.bozorg);
        assertFalse(PlayerActivity.isFullscreen);
        assertEquals(View.GONE, visibility(R.id.volumeLayout));
        // Leaving fullscreen hides that layout and shows swipe_layout again.
        assertEquals(View.VISIBLE, visibility(R.id.swipe_layout));
    }

    @Test
    public void backHasThreeTiers() throws Exception {
        start(stream("clip.mp4", "mp4"));
        waitReady();
        // Tier one: with the screen locked, back stops the player and returns to the description
        // without finishing.
        click(R.id.screen_lock_btn);
        activity.onBackPressed();
        assertEquals(Player.STATE_IDLE, PlayerActivity.player.getPlaybackState());
        assertEquals(View.VISIBLE, visibility(R.id.description_layout));
        assertEquals(View.GONE, visibility(R.id.play));
        assertFalse(activity.isFinishing());

        // Tier two: in fullscreen, back leaves it and hands the orientation back to the system.
        click(R.id.bozorg);
        activity.onBackPressed();
        assertFalse(PlayerActivity.isFullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        // Tier three: back finishes the activity and clears the static player.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(null, PlayerActivity.player);
    }

    /**
     * Sends a press and a release at the same point, which the slider takes as a tap that sets its
     * value from y.
     */
    private static void drag(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
    }

    @Test
    public void slidersSetVolumeAndBrightness() throws Exception {
        start(stream("clip.mp4", "mp4"));
        click(R.id.bozorg);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        BoxedVertical volume = activity.findViewById(R.id.volume);
        // A y of 0 is the slider's top, its maximum, so the music stream goes to its maximum
        // volume.
        drag(volume, 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        BoxedVertical brightness = activity.findViewById(R.id.brightness);
        drag(brightness, brightness.getHeight() / 2f);
        // Halfway down the brightness slider gives a window brightness near 0.5, within 0.02.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.02f);
    }

    @Test
    public void commentButtonHidesOnScrollDownAndShowsOnScrollUp() throws Exception {
        start(stream("clip.mp4", "mp4"));
        // Entering and then leaving fullscreen leaves the screen in its non-fullscreen layout
        // before scrolling.
        click(R.id.bozorg);
        click(R.id.bozorg);
        View comment = activity.findViewById(R.id.floating_action_button_activity_movie_comment);
        NestedScrollView content = activity.findViewById(R.id.nested_content);
        content.scrollTo(0, 20);
        idle();
        // Scrolling down by 20 pushes the button down by twice its height, and scrolling back to
        // the top brings it back to 0.
        assertEquals(2f * comment.getHeight(), comment.getTranslationY(), 0f);
        // Guards against a zero height, where the first check would pass trivially.
        assertTrue(comment.getTranslationY() > 0);
        content.scrollTo(0, 0);
        idle();
        assertEquals(0f, comment.getTranslationY(), 0f);
    }

    @Test
    public void settingsShapeTheScreen() throws Exception {
        // These are written before start because the screen reads the settings as it starts: Hawk
        // holds the visibility flags as strings, and the preferences hold the subtitle ints.
        Hawk.put("COUNTING_VISIBLE", "false");
        Hawk.put("EXTERNAL_PLAYER", "false");
        prefs().edit().putInt("TXT_SIZE", 30).putInt("TXT_COLOR", 0xFFFFFF00).putInt("BG_COLOR", 0xFF0000FF).commit();
        start(stream("clip.mp4", "mp4"));
        // SHARE_VISIBLE is not set here, and the share view stays visible.
        assertEquals(View.VISIBLE, visibility(R.id.share_applicarion));
        assertEquals(View.GONE, visibility(R.id.seen_count));
        assertEquals(View.GONE, visibility(R.id.external_player_move));
        SubtitleView subtitles = PlayerActivity.playerView.getSubtitleView();
        // TXT_SIZE is in sp, so the expected pixel size follows the display metrics.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, activity.getResources().getDisplayMetrics());
        // SubtitleView keeps the size and style in private fields, which are read here by
        // reflection.
        assertEquals(size, (float) ReflectionHelpers.getField(subtitles, "defaultTextSize"), 0f);
        CaptionStyleCompat style = ReflectionHelpers.getField(subtitles, "style");
        // The stored ARGB ints reach the caption style unchanged as the text and background
        // colours.
        assertEquals(0xFFFFFF00, style.foregroundColor);
        assertEquals(0xFF0000FF, style.backgroundColor);
    }
}
