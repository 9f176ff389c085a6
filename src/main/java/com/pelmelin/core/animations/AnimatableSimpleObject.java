/*
 * Plain animatable object. Its only difference from the base object is that init, after the
 * superclass setup, sets the touch point scale factor to 0.0.
 */
package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

@Keep
public class AnimatableSimpleObject extends AnimatableObject {

  public AnimatableSimpleObject(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public AnimatableSimpleObject(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AnimatableSimpleObject(Context context) {
    super(context);
  }

  @Override
  public void init(Context context) {
    super.init(context);
    setTouchPointScaleFactor(0.0f);
  }

}
