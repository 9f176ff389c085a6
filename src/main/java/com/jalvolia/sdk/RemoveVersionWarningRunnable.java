/*
 * Looks up the fragment tagged "VersionWarningZoom" and removes it with a plain commit; if none is
 * found, nothing happens. The cast requires that tag to belong only to a VersionWarningFragment.
 */
package com.jalvolia.sdk;

public final class RemoveVersionWarningRunnable implements Runnable {
    private JalvoLiaSessionActivityImpl activity;

    public RemoveVersionWarningRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        VersionWarningFragment versionWarningFragment = (VersionWarningFragment)activity.getFragmentManager().findFragmentByTag("VersionWarningZoom");
        if (versionWarningFragment != null) {
            activity.getFragmentManager().beginTransaction().remove(versionWarningFragment).commit();
        }
    }
}
