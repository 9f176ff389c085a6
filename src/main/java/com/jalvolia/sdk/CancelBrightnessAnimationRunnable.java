package com.jalvolia.sdk;

public final class CancelBrightnessAnimationRunnable implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public CancelBrightnessAnimationRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Stops the animator from getBrightnessAnimator(...) and drops its update listeners. This does nothing when it
        // is null.
        if (JalvoLiaSessionActivityImpl.getBrightnessAnimator(this.activity) != null) {
            JalvoLiaSessionActivityImpl.getBrightnessAnimator(this.activity).cancel();
            JalvoLiaSessionActivityImpl.getBrightnessAnimator(this.activity).removeAllUpdateListeners();
        }
    }

}
