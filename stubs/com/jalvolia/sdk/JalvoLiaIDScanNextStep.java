package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): what follows an accepted ID-scan step. */
public enum JalvoLiaIDScanNextStep {
    SCAN_BACK, END_SESSION
}
