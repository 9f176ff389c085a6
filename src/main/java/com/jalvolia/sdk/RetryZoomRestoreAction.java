/*
 * Replaces the contents of the activity's container with the retry fragment from
 * createRetryFragment, under the "RetryZoom" tag. createRetryFragment is called each time perform
 * runs, and the plain commit throws if the activity state is already saved.
 */
package com.jalvolia.sdk;

import android.app.Fragment;

public final class RetryZoomRestoreAction extends FragmentTransactionAction {
    private JalvoLiaSessionActivityImpl activity;

    public RetryZoomRestoreAction(JalvoLiaSessionActivityImpl activity, Fragment fragment) {
        super(fragment);
        this.activity = activity;
    }

    @Override
    public final void perform() {
        this.activity.getFragmentManager().beginTransaction().replace(JalvoLiaSessionActivityImpl.getContainerId(this.activity), JalvoLiaSessionActivityImpl.createRetryFragment(this.activity), "RetryZoom").commit();
    }
}
