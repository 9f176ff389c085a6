/*
 * Ends the session with the activity's current session status and the ID scan status captured at
 * construction. The session status is read at run time, while the scan status is fixed when the
 * runnable is made.
 */
package com.jalvolia.sdk;

public final class IdScanStatusRunnable implements Runnable {
    private JalvoLiaSessionActivityImpl activity;
    private JalvoLiaIDScanStatus idScanStatus;

    public IdScanStatusRunnable(JalvoLiaSessionActivityImpl activity, JalvoLiaIDScanStatus ids) {
        this.activity = activity;
        this.idScanStatus = ids;
    }

    @Override
    public final void run() {
        activity.endSession(activity.sessionResult.getStatus(), this.idScanStatus);
    }
}
