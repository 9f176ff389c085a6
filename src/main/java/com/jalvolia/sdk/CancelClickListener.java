/*
 * Ends or steps back the face session when the cancel control is tapped, choosing one action from
 * the activity's state. A completing session ends with the user-cancelled scan status; otherwise a
 * pending status, a denied camera permission, an open retry or pre-enroll fragment, or else the
 * default back handling decides.
 */
package com.jalvolia.sdk;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
   private JalvoLiaSessionActivityImpl owner;

   public CancelClickListener(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void onClick(View view) {
      this.owner.feedbackView.setAlpha(1.0F);
      // The first matching state wins, so a completing session ends here even when a pending
      // status or retry fragment is also present; its three buttons are disabled before endSession
      // is called.
      if (this.owner.sessionCompleting) {
         this.owner.leftButton.setEnabled(false);
         this.owner.rightButton.setEnabled(false);
         this.owner.centerButton.setEnabled(false);
         this.owner.endSession(JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, JalvoLiaIDScanStatus.USER_CANCELED);
      } else if (JalvoLiaSessionActivityImpl.getPendingStatus(this.owner) != null) {
         JalvoLiaSessionActivityImpl activity = this.owner;
         activity.endSession(JalvoLiaSessionActivityImpl.getPendingStatus(activity), null);
      } else if (this.owner.isCameraPermissionDenied()) {
         this.owner.setCancelEnabled(false);
         this.owner.endSession(JalvoLiaSessionStatus.CAMERA_PERMISSION_DENIED, null);
      } else if (this.owner.getFragmentManager().findFragmentByTag("RetryZoom") != null) {
         ((ZoomFragment)this.owner.getFragmentManager().findFragmentByTag("RetryZoom")).handleCancel();
      } else if (this.owner.getFragmentManager().findFragmentByTag("PreEnroll") != null) {
         this.owner.showPreEnrollFragment();
      } else {
         this.owner.handleDefaultBack();
      }

      // Runs after whichever branch was taken, so the feedback view is disabled on every tap.
      this.owner.feedbackView.setEnabled(false);
   }
}
