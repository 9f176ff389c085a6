/*
 * Animator listener that decides what follows a scale animation. When a retry is active or the
 * session is ending, it finishes animations and resets views. Otherwise it keeps the animation
 * going while isZoomActive holds.
 */
package com.jalvolia.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ZoomAnimationListener extends AnimatorListenerAdapter {
    private JalvoLiaSessionActivityImpl activity;
    private float fromScale;
    private float toScale;

    public ZoomAnimationListener(JalvoLiaSessionActivityImpl activity, float fromScale, float toScale) {
        this.activity = activity;
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        if (JalvoLiaSessionActivityImpl.isRetryActive(this.activity) || JalvoLiaSessionActivityImpl.isSessionEnding(this.activity)) {
            JalvoLiaSessionActivityImpl.finishAnimations(this.activity);
            JalvoLiaSessionActivityImpl.resetViews(this.activity);
        } else {
            // Example: a listener built with fromScale 0.8f, at ZOOM_CLOSE with no face captured,
            // prepares the animation and restarts with 0.5f and 0.8f instead of repeating its own
            // scales. The exact float comparison matches only if the value passed in was the
            // literal 0.8f.
            if (activity.isZoomActive && ZoomSessionManager.getZoomDistance() == ZoomDistance.ZOOM_CLOSE && !JalvoLiaSessionActivityImpl.isFaceCaptured(activity) && fromScale == 0.8f) {
                JalvoLiaSessionActivityImpl.prepareZoomAnimation(activity);
                JalvoLiaSessionActivityImpl.animateZoom(activity, 0.5f, 0.8f);
                return;
            }
            // Otherwise the same scale pair repeats, and the loop stops once isZoomActive turns
            // false.
            if (activity.isZoomActive) {
                JalvoLiaSessionActivityImpl.animateZoom(activity, fromScale, toScale);
            }
        }
    }
}
