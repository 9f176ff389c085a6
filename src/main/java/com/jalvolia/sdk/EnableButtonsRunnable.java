/*
 * Re-enables the back arrow, help icon and close button of the session activity, which it reaches
 * through the outer retry runnable's parent.
 */
package com.jalvolia.sdk;

public final class EnableButtonsRunnable implements Runnable {
    private RetryDelayRunnable outer;

    public EnableButtonsRunnable(RetryDelayRunnable outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.parent.activity.backArrow.setEnabled(true);
        this.outer.parent.activity.helpIcon.setEnabled(true);
        this.outer.parent.activity.closeButton.setEnabled(true);
    }
}
