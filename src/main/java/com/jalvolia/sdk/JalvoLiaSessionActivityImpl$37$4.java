package com.jalvolia.sdk;

/**
 * Calls I(true). $37 posts it to run 3000 ms later.
 */
public final class JalvoLiaSessionActivityImpl$37$4 implements Runnable {

    private JalvoLiaSessionActivityImpl$37 parent;

    public JalvoLiaSessionActivityImpl$37$4(JalvoLiaSessionActivityImpl$37 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.this$0.I(true);
    }

}
