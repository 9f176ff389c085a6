/*
 * Runnable that calls the session activity's handleRightButton, so the right button's handling can
 * be posted or passed around as a task.
 */
package com.jalvolia.sdk;

public final class RightButtonRunnable implements Runnable {
   private JalvoLiaSessionActivityImpl owner;

   public RightButtonRunnable(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void run() {
      JalvoLiaSessionActivityImpl activity = this.owner;
      activity.findViewById(activity.rightButton.getId());
      activity.handleRightButton();
   }
}
