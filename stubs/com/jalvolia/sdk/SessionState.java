package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): session-wide state. */
public final class SessionState {
    /** The status a failed check leaves the session in: LOCKED_OUT, or null while retries are allowed. */
    static JalvoLiaSessionStatus status;
    /** True while a retry is starting. */
    public static boolean retryPending;

    public static JalvoLiaSessionStatus getStatus() {
        return status;
    }
}
