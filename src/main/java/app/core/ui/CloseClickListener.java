package app.core.ui;

import android.view.View;

import eu.quamera.passportreader.UserPrivacyPolicyActivity;

/**
 * The close mark of the title bar closes the privacy screen.
 */
public final class CloseClickListener implements View.OnClickListener {

    public final UserPrivacyPolicyActivity activity;

    public CloseClickListener(UserPrivacyPolicyActivity activity_) {
        activity = activity_;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
