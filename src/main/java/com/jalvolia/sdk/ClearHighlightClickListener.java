/*
 * Click listener that first turns off the highlight on its HighlightableView and then runs the
 * supplied action.
 */
package com.jalvolia.sdk;

import android.view.View;

public final class ClearHighlightClickListener implements View.OnClickListener {
   private HighlightableView highlightTarget;
   private Runnable clickAction;

   public ClearHighlightClickListener(HighlightableView highlightTarget, Runnable clickAction) {
      this.highlightTarget = highlightTarget;
      this.clickAction = clickAction;
   }

   @Override
   public final void onClick(View view) {
      // Clearing comes first, so the action runs with the view already unhighlighted.
      this.highlightTarget.setHighlighted(false);
      this.clickAction.run();
   }
}
