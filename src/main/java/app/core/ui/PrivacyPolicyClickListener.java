package app.core.ui;

import android.view.View;

import eu.quamera.passportreader.UserPrivacyPolicyActivity;

import nets.passportreader.types.AcquisitionObject;

/**
 * Accepting the privacy policy starts the session: an init code from the deep link is verified
 * at once; without one the activation code is acquired first.
 */
public final class PrivacyPolicyClickListener implements View.OnClickListener {

    public final UserPrivacyPolicyActivity activity;

    public PrivacyPolicyClickListener(UserPrivacyPolicyActivity activity_) {
        activity = activity_;
    }

    @Override
    public final void onClick(View view) {
        UserPrivacyPolicyActivity a = activity;
        if (a.initCode != null) {
            a.verifyCode(a.initCode);
        } else {
            a.ntdrApi.acquire(AcquisitionObject.ACTIVATION_CODE, a.requestParams);
        }
    }
}
