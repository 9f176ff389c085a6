package com.jalvolia.sdk;

import android.os.Handler;

/**
 * The calling thread needs a Looper, or new Handler() throws. I(true) follows 3 s later.
 */
public final class JalvoLiaSessionActivityImpl$37 implements Runnable {

    public final JalvoLiaSessionActivityImpl this$0;

    public JalvoLiaSessionActivityImpl$37(final JalvoLiaSessionActivityImpl activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        (new Handler()).postDelayed(new JalvoLiaSessionActivityImpl$37$4(this), 3000L);
    }

}
