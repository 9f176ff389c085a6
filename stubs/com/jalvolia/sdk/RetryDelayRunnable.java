package com.jalvolia.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): starts a retry from the retry
 * screen (the processing screen left under it goes with LockoutRunnable's own removal); a
 * locked-out session ends instead.
 */
public class RetryDelayRunnable implements Runnable {
    public final ZoomRetryFragment parent;

    public RetryDelayRunnable(ZoomRetryFragment parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        JalvoLiaSessionActivityImpl activity = parent.activity;
        if (JalvoLiaSessionActivityImpl.getPendingStatus(activity) != null) {
            activity.endSession(JalvoLiaSessionActivityImpl.getPendingStatus(activity), null);
            return;
        }
        SessionState.retryPending = true;
        activity.backArrow.setEnabled(false);
        activity.helpIcon.setEnabled(false);
        activity.closeButton.setEnabled(false);
        activity.startCapture();
        new Handler(Looper.getMainLooper()).postDelayed(new EnableButtonsRunnable(this), 500L);
    }
}
