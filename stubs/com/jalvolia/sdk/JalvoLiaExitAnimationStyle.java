package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): how the session screen leaves. */
public enum JalvoLiaExitAnimationStyle {
    NONE, RIPPLE_IN, RIPPLE_OUT, CIRCLE_FADE
}
