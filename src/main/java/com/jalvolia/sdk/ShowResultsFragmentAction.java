/*
 * Fragment action that replaces the activity's container with the results fragment, tagged
 * Results, and records the change on the back stack.
 */
package com.jalvolia.sdk;

import android.app.Fragment;

public final class ShowResultsFragmentAction extends FragmentReplaceAction {
   private JalvoLiaSessionActivityImpl owner;

   public ShowResultsFragmentAction(JalvoLiaSessionActivityImpl activity, Fragment fragment) {
      super(fragment);
      this.owner = activity;
   }

   @Override
   public final void performTransition() {
      // The zoom back-stack entry lets a back press undo this replacement.
      this.owner.getFragmentManager().beginTransaction()
            .replace(JalvoLiaSessionActivityImpl.getContainerId(this.owner), JalvoLiaSessionActivityImpl.getResultsFragment(this.owner), "Results")
            .addToBackStack("zoom").commit();
   }
}
