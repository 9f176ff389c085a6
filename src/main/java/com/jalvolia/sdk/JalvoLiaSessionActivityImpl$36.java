/*
 * Turns on the supplied view and the activity's q control together when run.
 */
package com.jalvolia.sdk;

import android.view.View;

public final class JalvoLiaSessionActivityImpl$36 implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    private View view;

    public JalvoLiaSessionActivityImpl$36(JalvoLiaSessionActivityImpl activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.setEnabled(true);
        // q is read from the activity when run, not at construction.
        this.activity.q.setEnabled(true);
    }

}
