/*
 * Fragment action that removes the activity's current processing fragment and clears the stored
 * reference. If the activity is finishing, nothing changes.
 */
package com.jalvolia.sdk;

import android.app.Fragment;
import android.app.FragmentTransaction;

public final class RemoveProcessingFragmentAction extends FragmentTransactionAction {
    private JalvoLiaSessionActivityImpl activity;

    public RemoveProcessingFragmentAction(JalvoLiaSessionActivityImpl activity, Fragment fragment) {
        super(fragment);
        this.activity = activity;
    }

    @Override
    public final void perform() {
        if(activity.isFinishing()) return;
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        if (JalvoLiaSessionActivityImpl.getProcessingFragment(activity) != null && !activity.isFinishing()) {
            // commitAllowingStateLoss lets the removal proceed even after the activity state was
            // saved, where a plain commit would throw.
            transaction.remove(JalvoLiaSessionActivityImpl.getProcessingFragment(activity)).commitAllowingStateLoss();
        }
        JalvoLiaSessionActivityImpl.setProcessingFragment(activity, null);
    }
}
