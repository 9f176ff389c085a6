package com.jalvolia.sdk;

/**
 * Holds the restart flag, message and retry side for RestartIdScanCaptureRunnable, which runs once the processing fragment's showMessage(...)
 * completes.
 */
public final class ShowRetryMessageRunnable implements Runnable {

    public final JalvoLiaSessionActivityImpl activity;

    private String message;

    public final boolean restart;

    public final JalvoLiaIDScanRetryMode retryMode;

    public ShowRetryMessageRunnable(final JalvoLiaSessionActivityImpl activity, final boolean restart, final String message, final JalvoLiaIDScanRetryMode retryMode) {
        this.activity = activity;
        this.restart = restart;
        this.message = message;
        this.retryMode = retryMode;
    }

    @Override
    public final void run() {
        // When there is no processing fragment, nothing happens and RestartIdScanCaptureRunnable never runs.
        if (JalvoLiaSessionActivityImpl.getProcessingFragment(this.activity) != null) {
            JalvoLiaSessionActivityImpl.getProcessingFragment(this.activity).showMessage(this.restart, this.message, new RestartIdScanCaptureRunnable(this));
        }

    }

}
