package com.jalvolia.sdk;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread, not the UI thread. It is skipped when getCamera() yields null.
 */
public final class PauseCameraTask extends TimerTask {

    private JalvoLiaSessionActivityImpl activity;

    public PauseCameraTask(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (JalvoLiaSessionActivityImpl.getCamera(this.activity) != null) {
            JalvoLiaSessionActivityImpl.getCamera(this.activity).Z(false);
        }
    }

}
