package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): which side of the ID a retry captures again. */
public enum JalvoLiaIDScanRetryMode {
    FRONT, BACK
}
