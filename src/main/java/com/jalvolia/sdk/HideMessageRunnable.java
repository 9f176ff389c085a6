/*
 * Runnable that hides the activity's message and then calls refreshViews so the views reflect that
 * change.
 */
package com.jalvolia.sdk;

public final class HideMessageRunnable implements Runnable {
   private JalvoLiaSessionActivityImpl owner;

   public HideMessageRunnable(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void run() {
      this.owner.hideMessage();
      this.owner.refreshViews();
   }
}
