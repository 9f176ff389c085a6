package com.jalvolia.sdk;

/**
 * Calls setTapHintsEnabled(true). EnableTapHintsLaterRunnable posts it to run 3000 ms later.
 */
public final class EnableTapHintsRunnable implements Runnable {

    private EnableTapHintsLaterRunnable parent;

    public EnableTapHintsRunnable(EnableTapHintsLaterRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.setTapHintsEnabled(true);
    }

}
