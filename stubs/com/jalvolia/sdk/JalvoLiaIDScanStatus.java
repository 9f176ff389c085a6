package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): how the ID-scan part of a session ended. */
public enum JalvoLiaIDScanStatus {
    SUCCESS, UNSUCCESS, USER_CANCELED
}
