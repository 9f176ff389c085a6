/*
 * Restarts ID-scan capture after a retry message, or ends the session once the retry limit is
 * reached. It takes the activity, the restart flag and the retry side from its
 * ShowRetryMessageRunnable parent. It then resets the instruction text and capture side, fades the
 * overlay out and the preview in, and restarts the camera. Re-enabling the controls and removing
 * the old fragment follow later through two delayed Handler posts.
 */
package com.jalvolia.sdk;

import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import eu.quamera.passportreader.R;

public final class RestartIdScanCaptureRunnable implements Runnable {

    public final ShowRetryMessageRunnable parent;

    public RestartIdScanCaptureRunnable(ShowRetryMessageRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Once getIdScanRetries(...) reaches 5 or more, the session ends through endSession with the statuses of sessionResult and idScanResult,
        // and capture does not restart.
        if (JalvoLiaSessionActivityImpl.getIdScanRetries(this.parent.activity) >= 5) {
            this.parent.activity.endSession(this.parent.activity.sessionResult.getStatus(), this.parent.activity.idScanResult.getStatus());
        } else {
            // The counter goes up before capture restarts. At 4, this run restarts capture and
            // leaves the counter at 5, so the next run ends the session.
            JalvoLiaSessionActivityImpl.incrementIdScanRetries(this.parent.activity);
            // retryMode picks the side to capture again. Any mode other than BACK falls back to FRONT.
            if (this.parent.retryMode == JalvoLiaIDScanRetryMode.BACK) {
                this.parent.activity.captureSide = JalvoLiaSessionActivityImpl.CaptureSide.BACK;
                TextViews.setText(this.parent.activity.instructionText, R.string.JalvoLia_idscan_capture_id_back_instruction_message);
            } else {
                this.parent.activity.captureSide = JalvoLiaSessionActivityImpl.CaptureSide.FRONT;
                TextViews.setText(this.parent.activity.instructionText, R.string.JalvoLia_idscan_capture_id_front_instruction_message);
            }

            // M is true only when restart is false, matching the same-side flag passed to
            // EngineSettings below.
            this.parent.activity.M = !this.parent.restart;
            // m is made opaque first so its fade always starts from full alpha. The fade runs 300
            // ms after a 500 ms delay, while the preview fades in over 500 ms.
            this.parent.activity.m.setAlpha(1.0F);
            this.parent.activity.m.animate().alpha(0.0F).setDuration(300L).setStartDelay(500L).setInterpolator(new DecelerateInterpolator());
            this.parent.activity.preview.animate().alpha(1.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
            if (JalvoLiaSDK.config.cancelButtonCustomization.buttonLocation == JalvoLiaCancelButtonCustomization.ButtonLocation.CUSTOM) {
                this.parent.activity.adjustView(500, 0);
            }

            // INVISIBLE, so h keeps its layout space.
            this.parent.activity.h.setVisibility(View.INVISIBLE);
            this.parent.activity.i.setVisibility(View.VISIBLE);
            this.parent.activity.f.setVisibility(View.VISIBLE);
            // Capture state is entered before the camera check, so it is set even when the session
            // then ends.
            JalvoLiaSessionActivityImpl.enterCaptureState(this.parent.activity);
            // Without the object from getCamera(), capture cannot resume, so the session ends with
            // UNKNOWN_INTERNAL_ERROR and no delayed steps are posted.
            if (JalvoLiaSessionActivityImpl.getCamera(this.parent.activity) == null) {
                ErrorReport.report(new Throwable("JalvoLia SDK started when camera has been cleaned up or never initialized"));
                EventLog.log(this.parent.activity, EventLog.Level.ERROR, "zoomCamera is null unexpectedly 3");
                this.parent.activity.endSession(JalvoLiaSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
            } else {
                JalvoLiaSessionActivityImpl.getCamera(this.parent.activity).Z();
                JalvoLiaSessionActivityImpl.scheduleFrameFaceReminder(this.parent.activity);
                EngineSettings.setRetryOfSameSide(!this.parent.restart);
                // Both delays count from here, so the controls return at 800 ms and the old
                // fragment is removed at 1000 ms.
                Handler handler = new Handler();
                handler.postDelayed(new EnableControlsRunnable(this), 800L);
                // The processing fragment is read now, at posting time, so the later removal
                // targets that fragment.
                handler.postDelayed(new RemoveOldProcessingFragmentAction(this, JalvoLiaSessionActivityImpl.getProcessingFragment(this.parent.activity)), 1000L);
            }
        }
    }

}
