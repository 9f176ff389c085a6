/*
 * Defers resumeSessionTimer for the activity passed at construction until something runs this
 * object.
 */
package com.jalvolia.sdk;

/**
 * Wraps the static resumeSessionTimer(activity) call in a Runnable.
 */
public final class ResumeSessionTimerRunnable implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public ResumeSessionTimerRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each run calls it again, and nothing here guards against repeated runs.
        JalvoLiaSessionActivityImpl.resumeSessionTimer(this.activity);
    }

}
