package com.jalvolia.sdk;

import android.content.Context;

/** Stand-in for the outside face-liveness SDK (no package serves it): sizes and colours of the session screen. */
public final class ScreenSizing {
    public static float baseSizeUnit = 24f;
    public static float baseHeightUnit = 48f;
    public static float largeTextSize = 18f;
    public static float mediumTextSize = 16f;
    public static float smallTextSize = 14f;
    public static float tinyTextSize = 12f;

    public static float getDensity() {
        return 1.0f;
    }

    public static float getScaleFactor() {
        return 1.0f;
    }

    public static int getPaddingPx() {
        return Math.round(DimensionUtil.toPixels(16f));
    }

    public static float getContainerPadding() {
        return 20f;
    }

    public static int getBrandingImageResId() {
        return JalvoLiaSDK.config.getOverlayCustomization().brandingImage;
    }

    public static int getBackgroundColorSpec() {
        return JalvoLiaSDK.config.getGuidanceCustomization().backgroundColors;
    }

    /** A spec is the colour itself. */
    public static Integer resolveColor(Context context, int spec) {
        return spec;
    }

    public static float getStrokeWidthDp() {
        return Math.max(1, JalvoLiaSDK.config.getFrameCustomization().borderWidth);
    }

    public static Integer resolveStrokeColor(Context context) {
        return JalvoLiaSDK.config.getFrameCustomization().borderColor;
    }

}
