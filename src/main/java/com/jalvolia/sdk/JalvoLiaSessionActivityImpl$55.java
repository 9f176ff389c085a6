package com.jalvolia.sdk;

public final class JalvoLiaSessionActivityImpl$55 implements Runnable {
   private JalvoLiaSessionActivityImpl owner;

   public JalvoLiaSessionActivityImpl$55(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   @Override
   public final void run() {
      // The message is hidden before the refresh, so the refresh sees it hidden.
      this.owner.hideMessage();
      this.owner.refreshViews();
   }
}
