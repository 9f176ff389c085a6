package com.jalvolia.sdk;

public final class JalvoLiaSessionActivityImpl$46 implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public JalvoLiaSessionActivityImpl$46(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    /**
     * Wraps the activity's q() call in a Runnable for posting.
     */
    @Override
    public final void run() {
        this.activity.findViewById(this.activity.s.getId());
        this.activity.q();
    }

}
