/*
 * Runs 100 ms after $39 shows w_2: hides w_2 again and fades o to fully transparent over a further
 * 100 ms.
 */
package com.jalvolia.sdk;

import android.view.View;

public final class JalvoLiaSessionActivityImpl$39$5 implements Runnable {

    private JalvoLiaSessionActivityImpl$39 parent;

    public JalvoLiaSessionActivityImpl$39$5(JalvoLiaSessionActivityImpl$39 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.w_2.setVisibility(View.INVISIBLE);
        this.parent.activity.o.animate().alpha(0.0F).setDuration(100L);
    }

}
