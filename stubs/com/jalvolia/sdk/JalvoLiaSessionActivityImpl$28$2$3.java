package com.jalvolia.sdk;

/**
 * Stand-in for a piece of the outside face-liveness SDK missing from the tree: gives the controls
 * back once the ID-scan capture has restarted.
 */
public final class JalvoLiaSessionActivityImpl$28$2$3 implements Runnable {
    private final JalvoLiaSessionActivityImpl$28$2 parent;

    public JalvoLiaSessionActivityImpl$28$2$3(JalvoLiaSessionActivityImpl$28$2 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.this$1.this$0.setControlsEnabled(true);
    }
}
