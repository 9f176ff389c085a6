package com.jalvolia.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the outside face-liveness SDK (no package serves it), shrunk name kept: event log. */
public final class a_2 {
    public static final class V {
        public static final String a = "error";
    }

    public static void Code(Context context, String level, String message) {
        Log.w("JalvoLia", level + ": " + message);
    }
}
