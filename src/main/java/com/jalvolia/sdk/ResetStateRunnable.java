/*
 * Wraps the static resetState call on the activity as a Runnable, so the reset can run later, for
 * example when posted to a handler.
 */
package com.jalvolia.sdk;

public final class ResetStateRunnable implements Runnable {
    private JalvoLiaSessionActivityImpl activity;

    public ResetStateRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        JalvoLiaSessionActivityImpl.resetState(this.activity);
    }
}
