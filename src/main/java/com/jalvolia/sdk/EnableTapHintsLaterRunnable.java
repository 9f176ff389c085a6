package com.jalvolia.sdk;

import android.os.Handler;

/**
 * The calling thread needs a Looper, or new Handler() throws. setTapHintsEnabled(true) follows 3 s later.
 */
public final class EnableTapHintsLaterRunnable implements Runnable {

    public final JalvoLiaSessionActivityImpl activity;

    public EnableTapHintsLaterRunnable(final JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        (new Handler()).postDelayed(new EnableTapHintsRunnable(this), 3000L);
    }

}
