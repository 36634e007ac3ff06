package cz.quatano.android.oneapp.addon.logbook.app.util;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing, so users override only the ones they need.
 */
public class DefaultAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
