package com.jalvolia.sdk;

import android.os.Handler;

public final class JalvoLiaSessionActivityImpl$39 implements Runnable {

    public final JalvoLiaSessionActivityImpl this$0;

    public JalvoLiaSessionActivityImpl$39(final JalvoLiaSessionActivityImpl activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        // t, r and q stay disabled until re-enabled elsewhere. $40 re-enables t and r, and $36
        // re-enables q.
        this.this$0.t.setEnabled(false);
        this.this$0.r.setEnabled(false);
        this.this$0.q.setEnabled(false);
        this.this$0.q.setVisibility(4);
        this.this$0.w_2.setVisibility(0);
        (new Handler()).postDelayed(new JalvoLiaSessionActivityImpl$39$5(this), 100L);
    }

}
