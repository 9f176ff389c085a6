/*
 * Fragment action that, unless the activity is finishing, sets retryRequested on the activity and
 * then removes and forgets its processing fragment. It reaches the activity through the outer
 * retry runnable's parent.
 */
package com.jalvolia.sdk;

import android.app.Fragment;

public final class RetryRemoveAction extends FragmentTransactionAction {
    private RetryDelayRunnable outer;

    public RetryRemoveAction(RetryDelayRunnable outer, Fragment fragment) {
        super(fragment);
        this.outer = outer;
    }

    @Override
    public final void perform() {
        if (this.outer.parent.activity.isFinishing()) return;

        this.outer.parent.activity.retryRequested = true;
        this.outer.parent.activity.getFragmentManager().beginTransaction().remove(JalvoLiaSessionActivityImpl.getProcessingFragment(this.outer.parent.activity)).commitAllowingStateLoss();
        JalvoLiaSessionActivityImpl.setProcessingFragment(this.outer.parent.activity, null);
    }
}
