package com.jalvolia.sdk;

import android.util.Log;

/** Stand-in for the outside face-liveness SDK (no package serves it), shrunk name kept: error report. */
public final class F {
    public static void V(Throwable t) {
        Log.e("JalvoLia", t.getMessage(), t);
    }
}
