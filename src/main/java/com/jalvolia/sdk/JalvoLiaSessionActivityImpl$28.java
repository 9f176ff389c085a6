package com.jalvolia.sdk;

/**
 * Holds the restart flag, message and retry side for $28$2, which runs once the processing fragment's showMessage(...)
 * completes.
 */
public final class JalvoLiaSessionActivityImpl$28 implements Runnable {

    public final JalvoLiaSessionActivityImpl this$0;

    private String message;

    public final boolean val$Code;

    public final JalvoLiaIDScanRetryMode val$Z;

    public JalvoLiaSessionActivityImpl$28(final JalvoLiaSessionActivityImpl activity, final boolean restart, final String message, final JalvoLiaIDScanRetryMode retryMode) {
        this.this$0 = activity;
        this.val$Code = restart;
        this.message = message;
        this.val$Z = retryMode;
    }

    @Override
    public final void run() {
        // When there is no processing fragment, nothing happens and $28$2 never runs.
        if (JalvoLiaSessionActivityImpl.getProcessingFragment(this.this$0) != null) {
            JalvoLiaSessionActivityImpl.getProcessingFragment(this.this$0).showMessage(this.val$Code, this.message, new JalvoLiaSessionActivityImpl$28$2(this));
        }

    }

}
