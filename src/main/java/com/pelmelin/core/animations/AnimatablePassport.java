/*
 * Passport variant of the document view. After the superclass init it sets the image width
 * fraction to 0.4 and chooses the passport front and back drawables; AnimatableOpenablePassport
 * calls this init first and then sets its own drawables.
 */
package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import eu.quamera.passportreader.R;

@Keep
public class AnimatablePassport extends AnimatableDocument {

  public AnimatablePassport(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public AnimatablePassport(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AnimatablePassport(Context context) {
    super(context);
  }

  @Override
  public void init(Context context) {
    super.init(context);
    setInitialImageWidthPercentage(0.4f);
    setInitialFrontImageResource(R.drawable.readid_svg_passport_front);
    setInitialBackImageResource(R.drawable.readid_svg_passport_back);
  }

}
