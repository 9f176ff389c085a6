package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): state of the SDK set-up. */
public enum JalvoLiaSDKStatus {
    NEVER_INITIALIZED, INITIALIZED, INVALID_DEVICE_KEY_IDENTIFIER, NETWORK_ISSUES, GRACE_PERIOD_EXCEEDED,
    DEVICE_LOCKED_OUT, ENCRYPTION_KEY_INVALID, DEVICE_IN_LANDSCAPE_MODE, DEVICE_IN_REVERSE_PORTRAIT_MODE
}
