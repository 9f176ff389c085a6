package com.jalvolia.sdk;

/**
 * Stand-in for a piece of the outside face-liveness SDK missing from the tree: gives the controls
 * back once the ID-scan capture has restarted.
 */
public final class EnableControlsRunnable implements Runnable {
    private final RestartIdScanCaptureRunnable parent;

    public EnableControlsRunnable(RestartIdScanCaptureRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.parent.activity.setControlsEnabled(true);
    }
}
