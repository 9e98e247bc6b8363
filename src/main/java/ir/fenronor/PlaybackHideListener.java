/*
 * Ends the fade-out of the playback-speed panel by setting it to GONE, the state onSpeedClick
 * checks before fading the panel back in.
 */
package ir.fenronor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class PlaybackHideListener extends AnimatorListenerAdapter {
    final PlayerActivity playerActivity;

    PlaybackHideListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        playerActivity.playbackLayout.setVisibility(View.GONE);
    }
}
