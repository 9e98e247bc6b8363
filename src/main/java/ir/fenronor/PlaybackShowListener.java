/*
 * Listener for the playback-speed panel fade-in; its end callback does nothing, as onSpeedClick
 * makes the panel visible first.
 */
package ir.fenronor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PlaybackShowListener extends AnimatorListenerAdapter {
    final PlayerActivity playerActivity;

    PlaybackShowListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
