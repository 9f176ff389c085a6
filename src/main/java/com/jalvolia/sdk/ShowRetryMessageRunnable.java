package com.jalvolia.sdk;

/**
 * Holds the restart flag, message and retry side for RestartIdScanCaptureRunnable, which runs once the processing fragment's showMessage(...)
 * completes.
 */
public final class ShowRetryMessageRunnable implements Runnable {

    public final JalvoLiaSessionActivityImpl this$0;

    private String message;

    public final boolean val$Code;

    public final JalvoLiaIDScanRetryMode val$Z;

    public ShowRetryMessageRunnable(final JalvoLiaSessionActivityImpl activity, final boolean restart, final String message, final JalvoLiaIDScanRetryMode retryMode) {
        this.this$0 = activity;
        this.val$Code = restart;
        this.message = message;
        this.val$Z = retryMode;
    }

    @Override
    public final void run() {
        // When there is no processing fragment, nothing happens and RestartIdScanCaptureRunnable never runs.
        if (JalvoLiaSessionActivityImpl.getProcessingFragment(this.this$0) != null) {
            JalvoLiaSessionActivityImpl.getProcessingFragment(this.this$0).showMessage(this.val$Code, this.message, new RestartIdScanCaptureRunnable(this));
        }

    }

}
