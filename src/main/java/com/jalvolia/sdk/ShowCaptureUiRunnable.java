package com.jalvolia.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * When keepOverlay is true, N, h and m are left as they are and brightenScreen(...) is skipped. Only preview and J
 * fade in.
 */
public final class ShowCaptureUiRunnable implements Runnable {

    private boolean keepOverlay;

    public final JalvoLiaSessionActivityImpl activity;

    public ShowCaptureUiRunnable(final JalvoLiaSessionActivityImpl activity, final boolean keepOverlay) {
        this.activity = activity;
        this.keepOverlay = keepOverlay;
    }

    @Override
    public final void run() {
        JalvoLiaSessionActivityImpl.enterCaptureState(this.activity);
        if (JalvoLiaSDK.config.cancelButtonCustomization.buttonLocation == JalvoLiaCancelButtonCustomization.ButtonLocation.CUSTOM) {
            this.activity.adjustView(300, 600);
        }

        this.activity.i.setVisibility(View.VISIBLE);
        this.activity.h.setVisibility(View.VISIBLE);
        this.activity.preview.setVisibility(View.VISIBLE);
        if (!this.keepOverlay) {
            // GONE, so N stops taking layout space.
            this.activity.N.setVisibility(View.GONE);
            // h fades during 600–900 ms and m during 900–1200 ms, so they disappear one after the
            // other.
            this.activity.h.animate().alpha(0.0F).setDuration(300L).setStartDelay(600L).setInterpolator(new DecelerateInterpolator());
            this.activity.m.setAlpha(1.0F);
            this.activity.m.animate().alpha(0.0F).setDuration(300L).setStartDelay(900L).setInterpolator(new DecelerateInterpolator());
            JalvoLiaSessionActivityImpl.brightenScreen(this.activity);
        }

        this.activity.preview.animate().alpha(1.0F).setDuration(300L).setStartDelay(600L).setInterpolator(new DecelerateInterpolator());
        OvalPlacement.markShown();
        // onAnimationEnd also fires when the animation is canceled, so startZoomLoop(...) runs in that case
        // too.
        this.activity.J.animate().alpha(1.0F).setDuration(300L).setStartDelay(600L).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                JalvoLiaSessionActivityImpl.startZoomLoop(ShowCaptureUiRunnable.this.activity);
            }
        });
    }

}
