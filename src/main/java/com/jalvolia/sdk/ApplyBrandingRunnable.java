/*
 * Restyles the face session screen to the current customization. When run, it may set a branding
 * image, fades the background and then the frame stroke from the activity's present colors to the
 * resolved targets over 1000 ms each, asks any retry and zoom fragments to refresh their colors,
 * and applies a pending update last. The same object listens to the background fade, so each
 * frame's color is written back to the activity.
 */
package com.jalvolia.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public final class ApplyBrandingRunnable implements ValueAnimator.AnimatorUpdateListener, Runnable {
   public final JalvoLiaSessionActivityImpl owner;

   public ApplyBrandingRunnable(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      // Keeping backgroundColor in step with what is drawn makes a later run fade from the color
      // last shown instead of jumping from an old value.
      this.owner.backgroundColor = (Integer)animator.getAnimatedValue();
      JalvoLiaSessionActivityImpl activity = this.owner;
      activity.backgroundView.setBackgroundColor(activity.backgroundColor);
      this.owner.backgroundView.invalidate();
   }

   @Override
   public final void run() {
      ValueAnimator animator;
      int brandingImageResId = ScreenSizing.getBrandingImageResId();
      // The image is only set when the customization asks for it and a resource id was found; an
      // id of 0 is taken as no image.
      if (JalvoLiaSDK.config.customization.showBrandingImage && brandingImageResId != 0) {
         JalvoLiaSessionActivityImpl activity = this.owner;
         ImageView brandingImage = activity.brandingImage;
         brandingImage.setImageDrawable(ContextCompat.getDrawable(activity, brandingImageResId));
      }

      Integer fromColor = this.owner.backgroundColor;
      Integer toColor = ScreenSizing.resolveColor(this.owner, ScreenSizing.getBackgroundColorSpec());
      animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
      animator.setDuration(1000L);
      animator.addUpdateListener(this);
      animator.start();
      GradientDrawable frameBackground = (GradientDrawable)this.owner.frameView.getBackground();
      float strokeWidthPx = DimensionUtil.toPixels(ScreenSizing.getStrokeWidthDp());
      // The pixel width is scaled and truncated: 5.0 px at a scale factor of 1.5 gives 7.5, stored
      // as 7.
      int strokeWidth = (int)(ScreenSizing.getScaleFactor() * strokeWidthPx);
      JalvoLiaSessionActivityImpl activity = this.owner;
      Integer fromStrokeColor = activity.strokeColor;
      Integer toStrokeColor = ScreenSizing.resolveStrokeColor(activity);
      animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromStrokeColor, toStrokeColor);
      animator.setDuration(1000L);
      // This object already listens to the background fade, so the stroke fade gets its own
      // listener, handed the frame drawable and the width computed above.
      animator.addUpdateListener(new FrameStrokeColorListener(this, frameBackground, strokeWidth));
      animator.start();
      if (JalvoLiaSessionActivityImpl.getRetryFragment(this.owner) != null) {
         JalvoLiaSessionActivityImpl.getRetryFragment(this.owner).updateColors();
      }

      if (JalvoLiaSessionActivityImpl.getZoomFragment(this.owner) != null) {
         JalvoLiaSessionActivityImpl.getZoomFragment(this.owner).updateColors();
      }

      if (JalvoLiaSessionActivity.pendingUpdate != null) {
         JalvoLiaSessionActivityImpl.applyPendingUpdate(this.owner);
      }

   }
}
