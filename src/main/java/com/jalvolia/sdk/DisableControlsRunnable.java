/*
 * Runnable that disables the session activity's controls by calling setControlsEnabled(false) on
 * it when run.
 */
package com.jalvolia.sdk;

public final class DisableControlsRunnable implements Runnable {
   private JalvoLiaSessionActivityImpl owner;

   public DisableControlsRunnable(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void run() {
      this.owner.setControlsEnabled(false);
   }
}
