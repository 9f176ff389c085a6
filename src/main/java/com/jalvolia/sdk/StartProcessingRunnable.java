package com.jalvolia.sdk;

import android.app.FragmentTransaction;
import android.os.AsyncTask;

import eu.quamera.passportreader.R;

public final class StartProcessingRunnable implements Runnable {

    private FadeOutPreviewRunnable parent;

    public StartProcessingRunnable(FadeOutPreviewRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Runs after preview has faded out. Any processing fragment is removed and cleared before
        // ProcessingFragments.create(true) replaces it.
        this.parent.activity.sessionTimer.cancel();
        FragmentTransaction transaction = this.parent.activity.getFragmentManager().beginTransaction();
        if (JalvoLiaSessionActivityImpl.getProcessingFragment(this.parent.activity) != null) {
            transaction.remove(JalvoLiaSessionActivityImpl.getProcessingFragment(this.parent.activity));
            JalvoLiaSessionActivityImpl.setProcessingFragment(this.parent.activity, null);
        }

        JalvoLiaSessionActivityImpl.setProcessingFragment(this.parent.activity, ProcessingFragments.create(true));
        // The new fragment is added with the tag "Results" and a fade-in animation.
        transaction.setCustomAnimations(R.animator.jalvolia_no_delay_fade_in, 0).add(JalvoLiaSessionActivityImpl.getContainerId(this.parent.activity), JalvoLiaSessionActivityImpl.getProcessingFragment(this.parent.activity), "Results").commit();
        if (JalvoLiaSDK.config.cancelButtonCustomization.buttonLocation == JalvoLiaCancelButtonCustomization.ButtonLocation.CUSTOM) {
            this.parent.activity.hideCustomCancelButton();
        }

        // Running on THREAD_POOL_EXECUTOR lets FaceMapTask run in parallel instead of queuing behind other
        // AsyncTasks on the serial default.
        this.parent.activity.new FaceMapTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

}
