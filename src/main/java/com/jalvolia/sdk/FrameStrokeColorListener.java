/*
 * Animator update listener that recolors a shared frame stroke. On each frame it stores the
 * animated color on the activity reached through ApplyBrandingRunnable and applies it to three
 * views.
 */
package com.jalvolia.sdk;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

public final class FrameStrokeColorListener implements ValueAnimator.AnimatorUpdateListener {
   private ApplyBrandingRunnable owner;
   private GradientDrawable background;
   private int strokeWidth;

   public FrameStrokeColorListener(ApplyBrandingRunnable owner, GradientDrawable background, int strokeWidth) {
      this.owner = owner;
      this.background = background;
      this.strokeWidth = strokeWidth;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      // The animated value must be an Integer color, or this cast throws.
      this.owner.owner.strokeColor = (Integer)animator.getAnimatedValue();
      int width = this.strokeWidth;
      this.background.setStroke(width, this.owner.owner.strokeColor);
      this.owner.owner.frameView.setBackground(this.background);
      this.owner.owner.borderView.setBackground(this.background);
      this.owner.owner.hintView.setBackground(this.background);
      // The one drawable is shared by all three views, and invalidating each makes it redraw with
      // the new stroke.
      this.owner.owner.frameView.invalidate();
      this.owner.owner.borderView.invalidate();
      this.owner.owner.hintView.invalidate();
   }
}
