package com.jalvolia.sdk;

import android.content.res.Resources;

/** Stand-in for the outside face-liveness SDK (no package serves it): dp to pixels. */
public final class DimensionUtil {
    public static float toPixels(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
