/*
 * Drives the session window's brightness from a float ValueAnimator: each frame writes the
 * animated value into the window's layout params and sets them back, as editing the params object
 * alone does not apply it.
 */
package com.jalvolia.sdk;

import android.animation.ValueAnimator;
import android.view.WindowManager;

public final class BrightnessUpdateListener implements ValueAnimator.AnimatorUpdateListener {
   private JalvoLiaSessionActivityImpl owner;

   public BrightnessUpdateListener(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      WindowManager.LayoutParams attributes = this.owner.getWindow().getAttributes();
      attributes.screenBrightness = ((Float)animator.getAnimatedValue()).floatValue();
      this.owner.getWindow().setAttributes(attributes);
   }
}
