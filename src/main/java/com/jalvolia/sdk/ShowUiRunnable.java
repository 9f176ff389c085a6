/*
 * Unless shouldSkipAnimation returns true, posts a UI-thread task that fades the logo, title,
 * subtitle, cancel, back, help and status views to full opacity together over 800 ms. It also
 * fades the OCR logo when one is present. When that set ends, the bottom overlay is made visible,
 * either fading in over 400 ms or appearing at once depending on shouldFadeInViews.
 */
package com.jalvolia.sdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

public final class ShowUiRunnable implements Runnable {
    public final JalvoLiaSessionActivityImpl activity;

    public ShowUiRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // When skipped, no view is faded and the bottom overlay is never shown from here.
        if(JalvoLiaSessionActivityImpl.shouldSkipAnimation(this.activity)) return;

        // One object serves as both the task posted to the UI thread and the listener of the
        // animator set it starts, so the overlay step follows that set's end.
        class FadeInListener implements Animator.AnimatorListener, Runnable {

            private ShowUiRunnable showUiRunnable;
            FadeInListener(ShowUiRunnable showUiRunnable) {
                this.showUiRunnable = showUiRunnable;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A null bottom overlay skips the step instead of throwing.
                if (activity.bottomOverlay == null) {
                    return;
                }

                if (JalvoLiaSessionActivityImpl.shouldFadeInViews(activity)) {
                    // Visibility is set before animating alpha because an invisible view is not
                    // drawn, however opaque it becomes.
                    activity.bottomOverlay.setVisibility(View.VISIBLE);
                    activity.bottomOverlay.animate().alpha(1.0f).setDuration(400).start();
                } else {
                    activity.bottomOverlay.setVisibility(View.VISIBLE);
                    activity.bottomOverlay.setAlpha(1f);
                }

            }

            /**
             * Cancelling a set still triggers onAnimationEnd, so the overlay is shown in that case
             * too.
             */
            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void run() {

                ObjectAnimator anim6;
                ObjectAnimator anim7;

                // ofFloat with a single value animates from the view's current alpha up to 1; for
                // example, a view already at 0.5 only fades the remaining half.
                anim6 = ObjectAnimator.ofFloat(activity.logoView, "alpha", 1f);
                anim6.setDuration(800);

                anim7 = ObjectAnimator.ofFloat(activity.titleView, "alpha", 1f);
                anim7.setDuration(800);

                ObjectAnimator anim8 = ObjectAnimator.ofFloat(activity.subtitleView, "alpha", 1f);
                anim8.setDuration(800);


                ObjectAnimator anim9 = ObjectAnimator.ofFloat(activity.cancelButton, "alpha", 1f);
                anim9.setDuration(800);


                ObjectAnimator anim10 = ObjectAnimator.ofFloat(activity.backButton, "alpha", 1f);
                anim10.setDuration(800);


                ObjectAnimator anim11 = ObjectAnimator.ofFloat(activity.helpButton, "alpha", 1f);
                anim11.setDuration(800);

                ObjectAnimator anim12 = ObjectAnimator.ofFloat(activity.statusView, "alpha", 1f);
                anim12.setDuration(800);


                AnimatorSet set = new AnimatorSet();
                set.playTogether(anim6, anim7, anim8, anim9, anim10, anim11, anim12);
                set.addListener(this);

                set.start();

                ImageView ocrLogoView = activity.ocrLogoView;
                if(ocrLogoView != null){
                    // The OCR logo animates on its own, outside the set, so it has no effect on
                    // when the overlay appears.
                    ocrLogoView.animate().alpha(1f).setDuration(800).start();
                }

            }
        }

        activity.runOnUiThread(new FadeInListener(this));
    }

}
