package app.core.ui;

import app.util.AppUtils;

import eu.quamera.passportreader.UserPrivacyPolicyActivity;

import nets.passportreader.types.AcquisitionObject;
import nets.passportreader.types.NtdrResponse;

/**
 * Moves the session to the target state on a worker thread, then runs again on the main thread.
 * A passed update acquires the next object; with none left (VOID) the session's state, as the
 * service reports it, is the outcome shown.
 */
public final class AcquisitionRunnable implements Runnable {

    public final UserPrivacyPolicyActivity activity;
    public final String operation;
    public final String targetState;
    public final AcquisitionObject object;
    public NtdrResponse response;

    public AcquisitionRunnable(UserPrivacyPolicyActivity activity_, String operation_, String targetState_, AcquisitionObject object_) {
        activity = activity_;
        operation = operation_;
        targetState = targetState_;
        object = object_;
    }

    @Override
    public final void run() {
        UserPrivacyPolicyActivity a = activity;
        if (response == null) {
            response = a.ntdrApi.update(operation, targetState);
            if (response.get("response-type").equalsIgnoreCase("pass") && object == AcquisitionObject.VOID) {
                response = a.ntdrApi.status();
            }
            a.runOnUiThread(this);
        } else if (!response.get("response-type").equalsIgnoreCase("pass")) {
            a.showResult("auth-failed");
        } else if (object == AcquisitionObject.VOID) {
            a.showResult(response.get("response-data"));
        } else {
            AppUtils.dismissProgress(a.progressDialog);
            a.ntdrApi.acquire(object, a.requestParams);
        }
    }
}
