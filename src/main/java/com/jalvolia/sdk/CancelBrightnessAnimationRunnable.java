package com.jalvolia.sdk;

public final class CancelBrightnessAnimationRunnable implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public CancelBrightnessAnimationRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Stops the animator from B(...) and drops its update listeners. This does nothing when it
        // is null.
        if (JalvoLiaSessionActivityImpl.B(this.activity) != null) {
            JalvoLiaSessionActivityImpl.B(this.activity).cancel();
            JalvoLiaSessionActivityImpl.B(this.activity).removeAllUpdateListeners();
        }
    }

}
