/*
 * Fragment action that swaps the given retry fragment into the activity's container under the tag
 * RetryZoom and then stores it on the activity.
 */
package com.jalvolia.sdk;

import android.app.Fragment;

public final class ShowRetryFragmentAction extends FragmentReplaceAction {
   private JalvoLiaSessionActivityImpl owner;
   private ZoomRetryFragment retryFragment;

   public ShowRetryFragmentAction(JalvoLiaSessionActivityImpl activity, Fragment fragment, ZoomRetryFragment retryFragment) {
      super(fragment);
      this.owner = activity;
      this.retryFragment = retryFragment;
   }

   @Override
   public final void performTransition() {
      this.owner.getFragmentManager().beginTransaction()
            .replace(JalvoLiaSessionActivityImpl.getContainerId(this.owner), this.retryFragment, "RetryZoom").commit();
      // Because commit only schedules the transaction, the activity holds the retry fragment
      // before it is attached.
      JalvoLiaSessionActivityImpl.setRetryFragment(this.owner, this.retryFragment);
   }
}
