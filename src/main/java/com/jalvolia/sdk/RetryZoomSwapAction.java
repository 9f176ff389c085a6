/*
 * Swaps the container's current fragment for the one createRetryFragment returns, tagged
 * "RetryZoom" so the touch listener can find it. Unlike the removal actions, it uses a plain
 * commit rather than commitAllowingStateLoss.
 */
package com.jalvolia.sdk;

import android.app.Fragment;

public final class RetryZoomSwapAction extends FragmentTransactionAction {
    private JalvoLiaSessionActivityImpl activity;

    public RetryZoomSwapAction(JalvoLiaSessionActivityImpl activity, Fragment fragment) {
        super(fragment);
        this.activity = activity;
    }

    @Override
    public final void perform() {
        this.activity.getFragmentManager().beginTransaction().replace(JalvoLiaSessionActivityImpl.getContainerId(this.activity), JalvoLiaSessionActivityImpl.createRetryFragment(this.activity), "RetryZoom").commit();
    }
}
