package com.jalvolia.sdk;

public final class JalvoLiaSessionActivityImpl$51 implements Runnable {
   private JalvoLiaSessionActivityImpl owner;

   public JalvoLiaSessionActivityImpl$51(JalvoLiaSessionActivityImpl activity) {
      this.owner = activity;
   }

   /**
    * The title is hidden before the refresh, so the refresh sees it hidden.
    */
   @Override
   public final void run() {
      this.owner.hideTitle();
      this.owner.refreshViews();
   }
}
