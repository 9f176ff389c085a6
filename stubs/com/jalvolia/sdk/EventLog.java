package com.jalvolia.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the outside face-liveness SDK (no package serves it): event log. */
public final class EventLog {
    public static final class Level {
        public static final String ERROR = "error";
    }

    public static void log(Context context, String level, String message) {
        Log.w("JalvoLia", level + ": " + message);
    }
}
