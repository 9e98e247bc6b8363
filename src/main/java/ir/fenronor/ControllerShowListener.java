/*
 * Listener for the controller fade-in; its end callback does nothing, since unlockControls shows
 * the layout before the fade starts.
 */
package ir.fenronor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ControllerShowListener extends AnimatorListenerAdapter {
    final PlayerActivity playerActivity;

    ControllerShowListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
