package com.jalvolia.sdk;

import android.os.Build;

/** Stand-in for the outside face-liveness SDK (no package serves it), shrunk name kept: device description. */
public final class I {
    public static String Z() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT;
    }
}
