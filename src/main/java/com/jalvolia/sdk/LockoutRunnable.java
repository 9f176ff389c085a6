/*
 * Asks the processing fragment to show a message, passing false and a null text. In that message's
 * callback it checks and records a lockout, updates the session status and adds the retry fragment
 * under the "RetryZoom" tag. One second later it removes the processing fragment. Nothing runs
 * without a processing fragment, and the callback and delayed removal each stop if the activity is
 * finishing.
 */
package com.jalvolia.sdk;

import android.os.Handler;

public final class LockoutRunnable implements Runnable {
    public final JalvoLiaSessionActivityImpl activity;

    public LockoutRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (JalvoLiaSessionActivityImpl.getProcessingFragment(this.activity) == null) return;

        JalvoLiaSessionActivityImpl.getProcessingFragment(this.activity).showMessage(
                false,
                 null,
                new Runnable() {

                    @Override
                    public final void run() {
                        // The callback can arrive after the activity began finishing; returning
                        // here prevents any status change or fragment transaction on it.
                        if (activity.isFinishing()) return;

                        // The lockout check runs before recordLockout, so it sees only lockouts
                        // recorded by earlier attempts, not this one.
                        if (LockoutManager.isLockedOut(activity)) {
                            JalvoLiaSessionActivityImpl.setSessionStatus(activity, JalvoLiaSessionStatus.LOCKED_OUT);
                        }

                        LockoutManager.recordLockout(activity);
                        JalvoLiaSessionActivityImpl.setSessionStatus(activity, SessionState.getStatus());
                        activity.getFragmentManager().beginTransaction().add(
                                JalvoLiaSessionActivityImpl.getContainerId(activity),
                                JalvoLiaSessionActivityImpl.createRetryFragment(activity),
                                "RetryZoom"
                        ).commit();

                        // Only the CUSTOM cancel button location triggers this view adjustment;
                        // other locations leave the layout unchanged.
                        if (JalvoLiaSDK.config.cancelButtonCustomization.buttonLocation ==
                                JalvoLiaCancelButtonCustomization.ButtonLocation.CUSTOM) {
                            activity.adjustView(300, 0);
                        }

                        // A no-argument Handler binds to the current thread's looper. The 1000 ms
                        // delay keeps the processing fragment on screen for a second after the
                        // retry fragment is added, and perform re-checks isFinishing because the
                        // activity may close during the wait.
                        Handler handler = new Handler();
                        Runnable runnable = new FragmentTransactionAction(JalvoLiaSessionActivityImpl.getProcessingFragment(activity)) {
                            @Override
                            public final void perform() {
                                if (activity.isFinishing()) return;
                                activity.getFragmentManager().beginTransaction().
                                        remove(JalvoLiaSessionActivityImpl.getProcessingFragment(activity)).commitAllowingStateLoss();
                                // Clearing the stored reference makes the runnables that
                                // null-check it, such as the progress and message updates, skip
                                // the removed fragment.
                                JalvoLiaSessionActivityImpl.setProcessingFragment(activity, null);
                            }
                        };
                        handler.postDelayed(runnable, 1000);
                    }
                }
        );
    }
}
