package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): session flags. */
public final class SessionFlags {
    /** Tapping hints are off. */
    public static boolean tapDisabled;
}
