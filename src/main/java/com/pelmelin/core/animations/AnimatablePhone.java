/*
 * Phone figure for instruction animations. Its only change to the base object is that init, after
 * the superclass setup, sets the initial image width fraction to 0.33, which is smaller than the
 * passport's 0.4.
 */
package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

@Keep
public class AnimatablePhone extends AnimatableObject {

  public AnimatablePhone(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public AnimatablePhone(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AnimatablePhone(Context context) {
    super(context);
  }

  @Override
  public void init(Context context) {
    super.init(context);
    setInitialImageWidthPercentage(0.33f);
  }

}
