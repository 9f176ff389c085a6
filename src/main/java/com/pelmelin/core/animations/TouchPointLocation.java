package com.pelmelin.core.animations;

/**
 * Where the touch point sits on an animated object, as offsets in fractions of half the main image
 * size from the image centre (see FixedTouchPointLocation).
 */
public interface TouchPointLocation {
    float getOffsetXPercentage();

    float getOffsetYPercentage();
}
