/*
 * Maps animation progress t to 1 - t, so an animator runs from its end values back to its start
 * values.
 */
package com.pelmelin.core.animations;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {

  @Override
  public float getInterpolation(float input) {
    return 1.0f - input;
  }

}
