package com.jalvolia.sdk;

/**
 * Re-enables t and r only. q and closeButtonView are left as they were.
 */
public final class JalvoLiaSessionActivityImpl$40 implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public JalvoLiaSessionActivityImpl$40(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.t.setEnabled(true);
        this.activity.r.setEnabled(true);
    }

}
