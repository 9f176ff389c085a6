/*
 * Hides both overlays. If a processing fragment exists, it then shows the result message with a
 * callback that ends the session using the activity's current session and ID scan statuses.
 */
package com.jalvolia.sdk;

import android.view.View;

public final class EndSessionRunnable implements Runnable {
    public final JalvoLiaSessionActivityImpl activity;

    public EndSessionRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.topOverlay.setVisibility(View.INVISIBLE);
        activity.bottomOverlay.setVisibility(View.INVISIBLE);

        // With no processing fragment, only the overlays are hidden and this runnable never ends
        // the session.
        if(JalvoLiaSessionActivityImpl.getProcessingFragment(activity) == null) {
            return;
        }

        ProcessingFragment processingFragment = JalvoLiaSessionActivityImpl.getProcessingFragment(activity);
        processingFragment.showMessage(
                true,
                activity.resultMessage,
                new Runnable() {
                    @Override
                    public final void run() {
                        // Both statuses are read when the callback runs, not when this runnable
                        // was built, so later changes to them are picked up.
                        activity.endSession(activity.sessionResult.getStatus(), activity.idScanResult.getStatus());
                    }
                }
        );
    }
}
