package com.jalvolia.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.DecelerateInterpolator;

/**
 * When keepOverlay is true, N, h and m are left as they are and u(...) is skipped. Only g and J
 * fade in.
 */
public final class ShowCaptureUiRunnable implements Runnable {

    private boolean keepOverlay;

    public final JalvoLiaSessionActivityImpl this$0;

    public ShowCaptureUiRunnable(final JalvoLiaSessionActivityImpl activity, final boolean keepOverlay) {
        this.this$0 = activity;
        this.keepOverlay = keepOverlay;
    }

    @Override
    public final void run() {
        JalvoLiaSessionActivityImpl.m(this.this$0);
        if (JalvoLiaSDK.config.cancelButtonCustomization.buttonLocation == JalvoLiaCancelButtonCustomization.ButtonLocation.CUSTOM) {
            this.this$0.adjustView(300, 600);
        }

        this.this$0.i.setVisibility(0);
        this.this$0.h.setVisibility(0);
        this.this$0.g.setVisibility(0);
        if (!this.keepOverlay) {
            // 8 is GONE, so N stops taking layout space.
            this.this$0.N.setVisibility(8);
            // h fades during 600–900 ms and m during 900–1200 ms, so they disappear one after the
            // other.
            this.this$0.h.animate().alpha(0.0F).setDuration(300L).setStartDelay(600L).setInterpolator(new DecelerateInterpolator());
            this.this$0.m.setAlpha(1.0F);
            this.this$0.m.animate().alpha(0.0F).setDuration(300L).setStartDelay(900L).setInterpolator(new DecelerateInterpolator());
            JalvoLiaSessionActivityImpl.u(this.this$0);
        }

        this.this$0.g.animate().alpha(1.0F).setDuration(300L).setStartDelay(600L).setInterpolator(new DecelerateInterpolator());
        ax.aF();
        // onAnimationEnd also fires when the animation is canceled, so G(...) runs in that case
        // too.
        this.this$0.J.animate().alpha(1.0F).setDuration(300L).setStartDelay(600L).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                JalvoLiaSessionActivityImpl.G(ShowCaptureUiRunnable.this.this$0);
            }
        });
    }

}
