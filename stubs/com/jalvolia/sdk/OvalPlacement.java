package com.jalvolia.sdk;

import android.content.res.Resources;

/** Stand-in for the outside face-liveness SDK (no package serves it): oval placement. */
public final class OvalPlacement {
    static boolean ovalShown;

    /** Top of the oval in pixels. */
    public static float top() {
        return Resources.getSystem().getDisplayMetrics().heightPixels / 4f;
    }

    /** The oval is shown. */
    public static void markShown() {
        ovalShown = true;
    }
}
