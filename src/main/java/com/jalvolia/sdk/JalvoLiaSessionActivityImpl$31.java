package com.jalvolia.sdk;

public final class JalvoLiaSessionActivityImpl$31 implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public JalvoLiaSessionActivityImpl$31(JalvoLiaSessionActivityImpl activity) {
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
