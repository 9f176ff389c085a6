/*
 * Sizes itself to the largest 3:4 width-to-height area that fits the measured space, capped at
 * 960x1280. It passes that size to each AnimatableObject child and then measures itself at exactly
 * that size.
 */
package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class InstructionViewCanvas extends RelativeLayout {

  public InstructionViewCanvas(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final float ASPECT_RATIO = (3.0f / 4.0f);
    final int MAX_WIDTH = 960;
    final int MAX_HEIGHT = 1280;

    int width = MeasureSpec.getSize(widthMeasureSpec);
    width = Math.min(width, MAX_WIDTH);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    height = Math.min(height, MAX_HEIGHT);

    int hs = height;

    // Fit the largest 3:4 area into the available space
    int w = width;
    // Example: width 900 and height 1000 give h = round(900 / 0.75) = 1200, which is more than
    // 1000, so h becomes 1000 and w becomes 750.
    int h = Math.round(w / ASPECT_RATIO);
    if (h > hs) {
      h = hs;
      w = Math.round(h * ASPECT_RATIO);
    }
    width = w;
    height = h;

    // Children get the canvas size before super.onMeasure measures them.
    for (int i = 0; i < getChildCount(); ++i) {
      View childView = getChildAt(i);
      if (childView instanceof AnimatableObject) {
        ((AnimatableObject) childView).setInstructionCanvasSize(width, height);
      }
    }

    super.onMeasure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
    );
  }

}
