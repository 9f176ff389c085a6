/*
 * Animator listener that makes the given view INVISIBLE once its animation ends, including when
 * the animation is cancelled, because cancelling also triggers onAnimationEnd.
 */
package com.jalvolia.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideViewListener extends AnimatorListenerAdapter {
    private View view;

    public HideViewListener( View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.view.setVisibility(View.INVISIBLE);
    }
}
