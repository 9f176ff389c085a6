/*
 * Acts only in non-production mode. There, with no network available, it ends the session with
 * NON_PRODUCTION_MODE_NETWORK_REQUIRED; otherwise it calls NetworkUtils.refresh. In other modes it
 * does nothing.
 */
package com.jalvolia.sdk;

public final class NetworkCheckRunnable implements Runnable {
    private JalvoLiaSessionActivityImpl activity;

    public NetworkCheckRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (SessionModeHelper.isNonProductionMode(this.activity)) {
            if (!NetworkUtils.isNetworkAvailable(this.activity.getApplicationContext())) {
                this.activity.endSession(JalvoLiaSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED, null);
                // Returning here keeps refresh from running after the session has been ended.
                return;
            }
            NetworkUtils.refresh();
        }
    }
}
