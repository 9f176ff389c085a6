package app.core.ui;

import app.util.AppUtils;

import eu.quamera.passportreader.UserPrivacyPolicyActivity;

import nets.passportreader.types.AcquisitionObject;
import nets.passportreader.types.NtdrResponse;

/**
 * Joins the session with the activation code on a worker thread, then runs again on the main
 * thread: a passed join goes on to the document step, any other answer shows the failure.
 */
public final class VerifyCodeRunnable implements Runnable {

    public final UserPrivacyPolicyActivity activity;
    public final String code;
    public NtdrResponse response;

    public VerifyCodeRunnable(UserPrivacyPolicyActivity activity_, String code_) {
        activity = activity_;
        code = code_;
    }

    @Override
    public final void run() {
        UserPrivacyPolicyActivity a = activity;
        if (response == null) {
            response = a.ntdrApi.join(code, a.requestParams);
            a.runOnUiThread(this);
        } else if (response.get("response-type").equalsIgnoreCase("pass")) {
            AppUtils.dismissProgress(a.progressDialog);
            a.ntdrApi.acquire(AcquisitionObject.NFC_SCAN, a.requestParams);
        } else {
            a.showResult("auth-failed");
        }
    }
}
