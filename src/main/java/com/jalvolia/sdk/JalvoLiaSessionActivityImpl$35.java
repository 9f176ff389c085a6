package com.jalvolia.sdk;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread, not the UI thread. It is skipped when o() yields null.
 */
public final class JalvoLiaSessionActivityImpl$35 extends TimerTask {

    private JalvoLiaSessionActivityImpl activity;

    public JalvoLiaSessionActivityImpl$35(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (JalvoLiaSessionActivityImpl.o(this.activity) != null) {
            JalvoLiaSessionActivityImpl.o(this.activity).Z(false);
        }
    }

}
