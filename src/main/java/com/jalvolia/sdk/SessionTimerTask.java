/*
 * Timer task that unpauses the activity's session timer if one exists. As a TimerTask it runs on
 * the Timer's own background thread, not the UI thread.
 */
package com.jalvolia.sdk;

import java.util.TimerTask;

public final class SessionTimerTask extends TimerTask {
    private JalvoLiaSessionActivityImpl activity;
    public SessionTimerTask(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (JalvoLiaSessionActivityImpl.getSessionTimer(this.activity) != null) {
            JalvoLiaSessionActivityImpl.getSessionTimer(this.activity).setPaused(false);
        }
    }
}
