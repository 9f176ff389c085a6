/*
 * Runnable that hides the activity's title and then calls refreshViews so the views reflect that
 * change.
 */
package com.jalvolia.sdk;

public final class HideTitleRunnable implements Runnable {
   private JalvoLiaSessionActivityImpl owner;

   public HideTitleRunnable(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void run() {
      this.owner.hideTitle();
      this.owner.refreshViews();
   }
}
