package com.jalvolia.sdk;

import android.os.Build;

/** Stand-in for the outside face-liveness SDK (no package serves it): device description. */
public final class DeviceDescription {
    public static String get() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT;
    }
}
