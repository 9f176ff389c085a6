package app.core.ui;

import android.content.Intent;

import eu.quamera.passportreader.SplashActivity;
import eu.quamera.passportreader.UserPrivacyPolicyActivity;

/**
 * Runs after the splash delay: opens the privacy screen with the deep link's init code and
 * app-link mode, then closes the splash screen.
 */
public final class SplashRunnable implements Runnable {

    public final SplashActivity activity;

    public SplashRunnable(SplashActivity activity_) {
        activity = activity_;
    }

    @Override
    public final void run() {
        SplashActivity a = activity;
        Intent intent = new Intent(a, UserPrivacyPolicyActivity.class);
        // The same two extras UserPrivacyPolicyActivity reads and its restartActivity writes.
        intent.putExtra("ntdr-init-code", a.initCode);
        intent.putExtra("isAppLinkEnabled", a.fromDeepLink);
        a.startActivity(intent);
        a.finish();
    }
}
