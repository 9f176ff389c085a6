/*
 * Runnable that calls the session activity's handleLeftButton, so the left button's handling can
 * be posted or passed around as a task.
 */
package com.jalvolia.sdk;

public final class LeftButtonRunnable implements Runnable {
   private JalvoLiaSessionActivityImpl owner;

   public LeftButtonRunnable(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void run() {
      JalvoLiaSessionActivityImpl activity = this.owner;
      activity.findViewById(activity.leftButton.getId());
      activity.handleLeftButton();
   }
}
