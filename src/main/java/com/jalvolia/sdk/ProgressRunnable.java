/*
 * Passes the progress value captured at construction to the processing fragment. When that
 * fragment is absent, the value is dropped rather than kept for later.
 */
package com.jalvolia.sdk;

public final class ProgressRunnable implements Runnable {
    private JalvoLiaSessionActivityImpl activity;
    private float progress;

    public ProgressRunnable(JalvoLiaSessionActivityImpl activity, float progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (JalvoLiaSessionActivityImpl.getProcessingFragment(activity) != null) {
            JalvoLiaSessionActivityImpl.getProcessingFragment(activity).setProgress(progress);
        }
    }
}
