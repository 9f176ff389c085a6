/*
 * Fragment action that replaces whatever is in the activity's container with the fragment
 * createRetryFragment returns, tagged "RetryZoom". It uses a plain commit, so it must run before
 * the activity state is saved.
 */
package com.jalvolia.sdk;

import android.app.Fragment;

public final class RetryZoomReplaceAction extends FragmentTransactionAction {
    private JalvoLiaSessionActivityImpl activity;

    public RetryZoomReplaceAction(JalvoLiaSessionActivityImpl activity, Fragment fragment) {
        super(fragment);
        this.activity = activity;
    }

    @Override
    public final void perform() {
        activity.getFragmentManager().beginTransaction().replace(JalvoLiaSessionActivityImpl.getContainerId(activity), JalvoLiaSessionActivityImpl.createRetryFragment(activity), "RetryZoom").commit();
    }
}
