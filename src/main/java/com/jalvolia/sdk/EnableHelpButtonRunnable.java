package com.jalvolia.sdk;

public final class EnableHelpButtonRunnable implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public EnableHelpButtonRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    /**
     * Re-enables helpButtonView only. Its alpha and visibility are unchanged.
     */
    @Override
    public final void run() {
        this.activity.helpButtonView.setEnabled(true);
    }

}
