/*
 * Sets the processing fragment's message to the text captured at construction. If no processing
 * fragment is present, for example after it was removed, the update is dropped.
 */
package com.jalvolia.sdk;

public final class ProcessingMessageRunnable implements Runnable {
    private JalvoLiaSessionActivityImpl activity;
    private String message;

    public ProcessingMessageRunnable(JalvoLiaSessionActivityImpl activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        if (JalvoLiaSessionActivityImpl.getProcessingFragment(this.activity) != null) {
            JalvoLiaSessionActivityImpl.getProcessingFragment(this.activity).setMessage(this.message);
        }
    }
}
