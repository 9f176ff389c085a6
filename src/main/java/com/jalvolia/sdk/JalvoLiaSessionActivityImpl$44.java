package com.jalvolia.sdk;

public final class JalvoLiaSessionActivityImpl$44 implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public JalvoLiaSessionActivityImpl$44(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    /**
     * Re-enables j only. Its alpha and visibility are unchanged.
     */
    @Override
    public final void run() {
        this.activity.j.setEnabled(true);
    }

}
