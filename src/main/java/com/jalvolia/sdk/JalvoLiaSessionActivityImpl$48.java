package com.jalvolia.sdk;

/**
 * Queues disabling of the activity's controls by passing false.
 */
public final class JalvoLiaSessionActivityImpl$48 implements Runnable {
   private JalvoLiaSessionActivityImpl owner;

   public JalvoLiaSessionActivityImpl$48(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void run() {
      this.owner.setControlsEnabled(false);
   }
}
