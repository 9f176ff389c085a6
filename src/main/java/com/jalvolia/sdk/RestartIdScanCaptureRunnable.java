package com.jalvolia.sdk;

import android.os.Handler;
import android.view.animation.DecelerateInterpolator;

import eu.quamera.passportreader.R;

public final class RestartIdScanCaptureRunnable implements Runnable {

    public final ShowRetryMessageRunnable this$1;

    public RestartIdScanCaptureRunnable(ShowRetryMessageRunnable parent) {
        this.this$1 = parent;
    }

    @Override
    public final void run() {
        // Once j(...) reaches 5 or more, the session ends through endSession with the statuses of sessionResult and idScanResult,
        // and capture does not restart.
        if (JalvoLiaSessionActivityImpl.j(this.this$1.this$0) >= 5) {
            this.this$1.this$0.endSession(this.this$1.this$0.sessionResult.getStatus(), this.this$1.this$0.idScanResult.getStatus());
        } else {
            JalvoLiaSessionActivityImpl.g(this.this$1.this$0);
            // val$Z picks the side to capture again. Any mode other than BACK falls back to FRONT.
            if (this.this$1.val$Z == JalvoLiaIDScanRetryMode.BACK) {
                this.this$1.this$0.v = JalvoLiaSessionActivityImpl.Code.BACK;
                ap.B(this.this$1.this$0.k, R.string.JalvoLia_idscan_capture_id_back_instruction_message);
            } else {
                this.this$1.this$0.v = JalvoLiaSessionActivityImpl.Code.FRONT;
                ap.B(this.this$1.this$0.k, R.string.JalvoLia_idscan_capture_id_front_instruction_message);
            }

            // M is the inverse of the restart flag. $38 reads it to decide whether q may be shown.
            this.this$1.this$0.M = !this.this$1.val$Code;
            this.this$1.this$0.m.setAlpha(1.0F);
            // m starts fully opaque and is gone 800 ms after this runs (500 ms delay plus 300 ms
            // fade).
            this.this$1.this$0.m.animate().alpha(0.0F).setDuration(300L).setStartDelay(500L).setInterpolator(new DecelerateInterpolator());
            this.this$1.this$0.g.animate().alpha(1.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
            if (JalvoLiaSDK.config.cancelButtonCustomization.buttonLocation == JalvoLiaCancelButtonCustomization.ButtonLocation.CUSTOM) {
                this.this$1.this$0.adjustView(500, 0);
            }

            // 4 is INVISIBLE, so h keeps its layout space. 0 is VISIBLE.
            this.this$1.this$0.h.setVisibility(4);
            this.this$1.this$0.i.setVisibility(0);
            this.this$1.this$0.f.setVisibility(0);
            JalvoLiaSessionActivityImpl.m(this.this$1.this$0);
            // Without the object from o(), capture cannot resume, so the session ends with
            // UNKNOWN_INTERNAL_ERROR and no delayed steps are posted.
            if (JalvoLiaSessionActivityImpl.o(this.this$1.this$0) == null) {
                F.V(new Throwable("JalvoLia SDK started when camera has been cleaned up or never initialized"));
                a_2.Code(this.this$1.this$0, a_2.V.a, "zoomCamera is null unexpectedly 3");
                this.this$1.this$0.endSession(JalvoLiaSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
            } else {
                JalvoLiaSessionActivityImpl.o(this.this$1.this$0).Z();
                JalvoLiaSessionActivityImpl.l(this.this$1.this$0);
                ac.n(!this.this$1.val$Code);
                // Both steps go to the current thread's looper, and the 800 ms one always runs
                // before the 1000 ms one.
                Handler handler = new Handler();
                handler.postDelayed(new EnableControlsRunnable(this), 800L);
                handler.postDelayed(new RemoveOldProcessingFragmentAction(this, JalvoLiaSessionActivityImpl.getProcessingFragment(this.this$1.this$0)), 1000L);
            }
        }
    }

}
