/*
 * Defers the activity's resumeSessionTimer call until whatever runs this Runnable executes it,
 * always for the activity captured at construction.
 */
package com.jalvolia.sdk;

/**
 * Wraps the static resumeSessionTimer(activity) call in a Runnable.
 */
public final class JalvoLiaSessionActivityImpl$32 implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public JalvoLiaSessionActivityImpl$32(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        JalvoLiaSessionActivityImpl.resumeSessionTimer(this.activity);
    }

}
