package com.jalvolia.sdk;

import android.app.Fragment;

/** Stand-in for the outside face-liveness SDK (no package serves it): a fragment change to run later. */
public abstract class FragmentTransactionAction implements Runnable {
    public final Fragment fragment;

    public FragmentTransactionAction(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract void perform();

    @Override
    public void run() {
        perform();
    }
}
