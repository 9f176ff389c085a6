package com.jalvolia.sdk;

import android.view.View;

/**
 * When visible is true, x_2, p and n_2 are shown and z, q and instructionText are hidden. When false, the
 * reverse happens and o fades in over 100 ms.
 */
public final class JalvoLiaSessionActivityImpl$38 implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    private boolean visible;

    public JalvoLiaSessionActivityImpl$38(JalvoLiaSessionActivityImpl activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void run() {
        int captureVisibility = View.VISIBLE;
        int controlsVisibility;
        if (this.visible) {
            controlsVisibility = View.INVISIBLE;
        } else {
            this.activity.o.animate().alpha(1.0F).setDuration(100L);
            controlsVisibility = View.VISIBLE;
            captureVisibility = View.INVISIBLE;
        }

        this.activity.x_2.setVisibility(captureVisibility);
        this.activity.p.setVisibility(captureVisibility);
        this.activity.n_2.setVisibility(captureVisibility);
        this.activity.z.setVisibility(controlsVisibility);
        // q is shown only while M is true. Otherwise it stays hidden whatever visible is.
        if (this.activity.M) {
            this.activity.q.setVisibility(controlsVisibility);
        } else {
            this.activity.q.setVisibility(View.INVISIBLE);
        }

        this.activity.instructionText.setVisibility(controlsVisibility);
    }

}
