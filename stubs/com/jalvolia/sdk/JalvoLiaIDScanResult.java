package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): the ID-scan part of a session. */
public class JalvoLiaIDScanResult {
    public JalvoLiaIDScanStatus status;

    public JalvoLiaIDScanStatus getStatus() {
        return status;
    }
}
