/*
 * Holds a constant pair of touch-point offsets, each a fraction of half the main image size, which
 * AnimatableObject.reset multiplies in; they never change after construction.
 */
package com.pelmelin.core.animations;

public class FixedTouchPointLocation implements TouchPointLocation {
    public final float offsetXPercentage;
    public final float offsetYPercentage;

    public FixedTouchPointLocation(float offsetXPercentage, float offsetYPercentage) {
        this.offsetXPercentage = offsetXPercentage;
        this.offsetYPercentage = offsetYPercentage;
    }

    @Override
    public float getOffsetXPercentage() {
        return offsetXPercentage;
    }

    @Override
    public float getOffsetYPercentage() {
        return offsetYPercentage;
    }
}
