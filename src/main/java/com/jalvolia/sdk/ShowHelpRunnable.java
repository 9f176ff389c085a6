package com.jalvolia.sdk;

public final class ShowHelpRunnable implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public ShowHelpRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    /**
     * Wraps the activity's showHelp() call in a Runnable for posting.
     */
    @Override
    public final void run() {
        this.activity.findViewById(this.activity.s.getId());
        this.activity.showHelp();
    }

}
