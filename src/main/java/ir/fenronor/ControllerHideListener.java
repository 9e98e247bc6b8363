/*
 * Finishes the fade-out that locks the player controls: when the animation ends, the activity's
 * controller layout leaves the layout and the unlock button appears.
 */
package ir.fenronor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ControllerHideListener extends AnimatorListenerAdapter {
    final PlayerActivity playerActivity;

    ControllerHideListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        playerActivity.controllerLayout.setVisibility(View.GONE);
        playerActivity.unlockButton.setVisibility(View.VISIBLE);
    }
}
