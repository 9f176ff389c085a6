/*
 * Disables t, r and q, hides q and shows w_2, then after 100 ms runs $39$5, which hides w_2 again
 * and fades o out.
 */
package com.jalvolia.sdk;

import android.os.Handler;
import android.view.View;

public final class JalvoLiaSessionActivityImpl$39 implements Runnable {

    /**
     * Public so that $39$5 can reach the activity through its parent.
     */
    public final JalvoLiaSessionActivityImpl activity;

    public JalvoLiaSessionActivityImpl$39(final JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.t.setEnabled(false);
        this.activity.r.setEnabled(false);
        this.activity.q.setEnabled(false);
        this.activity.q.setVisibility(View.INVISIBLE);
        this.activity.w_2.setVisibility(View.VISIBLE);
        (new Handler()).postDelayed(new JalvoLiaSessionActivityImpl$39$5(this), 100L);
    }

}
