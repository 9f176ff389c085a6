package com.jalvolia.sdk;

import android.util.Log;

/** Stand-in for the outside face-liveness SDK (no package serves it): error report. */
public final class ErrorReport {
    public static void report(Throwable t) {
        Log.e("JalvoLia", t.getMessage(), t);
    }
}
