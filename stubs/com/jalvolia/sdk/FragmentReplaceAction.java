package com.jalvolia.sdk;

import android.app.Fragment;

/** Stand-in for the outside face-liveness SDK (no package serves it): a fragment swap to run later. */
public abstract class FragmentReplaceAction implements Runnable {
    public final Fragment fragment;

    public FragmentReplaceAction(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract void performTransition();

    @Override
    public void run() {
        performTransition();
    }
}
