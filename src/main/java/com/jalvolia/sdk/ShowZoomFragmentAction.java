/*
 * Fragment action that replaces the container with the activity's zoom fragment, tagged RetryZoom.
 */
package com.jalvolia.sdk;

import android.app.Fragment;

public final class ShowZoomFragmentAction extends FragmentReplaceAction {
   private JalvoLiaSessionActivityImpl owner;

   public ShowZoomFragmentAction(JalvoLiaSessionActivityImpl activity, Fragment fragment) {
      super(fragment);
      this.owner = activity;
   }

   @Override
   public final void performTransition() {
      // Without addToBackStack, a back press cannot bring back the fragment replaced here.
      this.owner.getFragmentManager().beginTransaction()
            .replace(JalvoLiaSessionActivityImpl.getContainerId(this.owner), JalvoLiaSessionActivityImpl.getZoomFragment(this.owner), "RetryZoom").commit();
   }
}
