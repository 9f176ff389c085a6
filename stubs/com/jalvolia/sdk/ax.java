package com.jalvolia.sdk;

import android.content.res.Resources;

/** Stand-in for the outside face-liveness SDK (no package serves it), shrunk name kept: oval placement. */
public final class ax {
    static boolean ovalShown;

    /** Top of the oval in pixels. */
    public static float Z() {
        return Resources.getSystem().getDisplayMetrics().heightPixels / 4f;
    }

    /** The oval is shown. */
    public static void aF() {
        ovalShown = true;
    }
}
