package com.jalvolia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): counts failed face checks on
 * this device; five in a row lock the face check out for five minutes.
 */
public final class LockoutManager {
    static final int MAX_FAILURES = 5;
    static final long LOCKOUT_MILLIS = 5 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jalvolia_lockout", Context.MODE_PRIVATE);
    }

    public static boolean isLockedOut(Context context) {
        return System.currentTimeMillis() < prefs(context).getLong("until", 0L);
    }

    /** Counts one failed check; the fifth starts the lockout. */
    public static void recordLockout(Context context) {
        SharedPreferences p = prefs(context);
        int failures = isLockedOut(context) ? MAX_FAILURES : p.getInt("failures", 0) + 1;
        SharedPreferences.Editor editor = p.edit().putInt("failures", failures >= MAX_FAILURES ? 0 : failures);
        if (failures >= MAX_FAILURES && !isLockedOut(context)) {
            editor.putLong("until", System.currentTimeMillis() + LOCKOUT_MILLIS);
        }
        editor.apply();
        SessionState.status = isLockedOut(context) ? JalvoLiaSessionStatus.LOCKED_OUT : null;
    }

    /** A face check that passed clears the count. */
    public static void reset(Context context) {
        prefs(context).edit().putInt("failures", 0).apply();
    }
}
