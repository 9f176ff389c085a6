package com.jalvolia.sdk;

import android.app.Fragment;

/**
 * Stand-in for a piece of the outside face-liveness SDK missing from the tree: removes the
 * processing fragment once the ID-scan capture has restarted.
 */
public final class RemoveOldProcessingFragmentAction extends FragmentTransactionAction {
    private final RestartIdScanCaptureRunnable parent;

    public RemoveOldProcessingFragmentAction(RestartIdScanCaptureRunnable parent, Fragment fragment) {
        super(fragment);
        this.parent = parent;
    }

    @Override
    public final void perform() {
        JalvoLiaSessionActivityImpl activity = parent.parent.activity;
        if (activity.isFinishing() || fragment == null) {
            return;
        }
        activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        if (JalvoLiaSessionActivityImpl.getProcessingFragment(activity) == fragment) {
            JalvoLiaSessionActivityImpl.setProcessingFragment(activity, null);
        }
    }
}
