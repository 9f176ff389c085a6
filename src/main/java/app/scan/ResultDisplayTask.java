/*
 * Shows the server's answer to a document scan on the UI thread, first dismissing the loading
 * dialog. A pass response-type ends the activity with RESULT_OK and a map under
 * DOCUMENT_SCAN_RESULT holding response-type, response-code SUCCESS and a localized success
 * message. Any other type counts as a failure: its response-code is matched against known
 * ResponseCode values, each mapped to a sorry dialog with its own message, and a code that matches
 * none shows the unknown-error dialog.
 */
package app.scan;

import android.app.Activity;
import android.content.Intent;

import eu.quamera.netspassportreaderlib.views.DocumentScanActivity;
import eu.quamera.passportreader.R;
import eu.quamera.passportreader.utils.ResponseCode;

import app.util.AppUtils;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;

import java.util.HashMap;

import nets.passportreader.types.NtdrResponse;

final public class ResultDisplayTask implements Runnable    {

    public final DocumentScanActivity activity;
    /**
     * The loading dialog shown while the request ran; run dismisses it on every outcome.
     */
    public final LoadingDialog callback;
    public final NtdrResponse response;

    public ResultDisplayTask(DocumentScanActivity acticity_, LoadingDialog cb, NtdrResponse response_) {
        activity = acticity_;
        callback = cb;
        response = response_;
    }

    @Override
    public final void run() {
        DocumentScanActivity a = activity;
        // Dismissed before branching, so the spinner disappears whether the scan passed or failed.
        AppUtils.dismissProgress(callback);

        // Case-insensitive, so a type of Pass or PASS also counts as a pass.
        if (response.get("response-type").equalsIgnoreCase("pass")) {
            String data = a.getString(R.string.ntdr_document_scan_success);
            // The enum constant's name, i.e. the string SUCCESS, not an ordinal.
            String code = ResponseCode.SUCCESS.name();

            HashMap<String, String> map = new HashMap<>();
            map.put("response-type", "pass");
            map.put("response-code", code);
            map.put("response-data", data);
            Intent intent = new Intent();
            // HashMap is Serializable, so the whole map travels as a single intent extra.
            intent.putExtra("DOCUMENT_SCAN_RESULT", map);
            // The result is set before finish so that the calling activity receives it in
            // onActivityResult.
            a.setResult(Activity.RESULT_OK, intent);
            a.finish();
        } else if(ResponseCode.valueOf(response.get("response-code")) == ResponseCode.STATUS_BAD_BIODATA) {
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_bad_biodata_error),
                a.activityContext.getResources().getString(R.string.try_again),
                null, false, false
            );
        } else if(ResponseCode.valueOf(response.get("response-code")) == ResponseCode.STATUS_BAD_BIODATA_DOCTYPE) {
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_bad_biodata_doctype_error),
                a.activityContext.getResources().getString(R.string.try_again),
                null, false, false
            );
        } else if(ResponseCode.valueOf(response.get("response-code")) == ResponseCode.STATUS_BAD_BIODATA_EXPIRY) {
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_bad_biodata_expire_error),
                a.activityContext.getResources().getString(R.string.try_again),
                null, false, false
            );
        } else if(ResponseCode.valueOf(response.get("response-code")) == ResponseCode.STATUS_BAD_BIODATA_ISSUER) {
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_bad_biodata_issuer_error),
                a.activityContext.getResources().getString(R.string.try_again),
                null, false, false
            );
        } else if(ResponseCode.valueOf(response.get("response-code")) == ResponseCode.STATUS_BAD_PROTOCOL) {
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_bad_protocol_error),
                a.activityContext.getResources().getString(R.string.try_again),
                null, false, false
            );
        } else if(ResponseCode.valueOf(response.get("response-code")) == ResponseCode.STATUS_INVALID_DEVICE_REQUEST) {
            // Invalid device request, invalid session and auth failure show an OK button and pass
            // true as the final flag, while the other failures pass false.
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_invalid_device_request_error),
                a.activityContext.getResources().getString(R.string.ok),
                null, false, true
            );
        } else if(ResponseCode.valueOf(response.get("response-code")) == ResponseCode.STATUS_INVALID_DEVICE_CODE) {
            // Uses an OK button like the device-request case but keeps the final flag false.
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_invalid_device_code_error),
                a.activityContext.getResources().getString(R.string.ok),
                null, false, false
            );
        } else if(ResponseCode.valueOf(response.get("response-code")) == ResponseCode.STATUS_INVALID_SESSION) {
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_invalid_session_error),
                a.activityContext.getResources().getString(R.string.ok),
                null, false, true
            );
        } else if(ResponseCode.valueOf(response.get("response-code")) == ResponseCode.NETWORK_ERROR) {
            // ServerRequestTask sets NETWORK_ERROR when no network was available before sending.
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_network_error),
                a.activityContext.getResources().getString(R.string.ok),
                null, false, false
            );
        } else if(ResponseCode.valueOf(response.get("response-code")) == ResponseCode.STATUS_AUTH_FAILED) {
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_auth_failed_error),
                a.activityContext.getResources().getString(R.string.ok),
                null, false, true
            );
        } else {
            // Reached by any other code; for example UNKNOWN_ERROR, which ServerRequestTask sets
            // for an HTTP error or an exception, matches none of the branches above and lands
            // here.
            DialogUtils.showDialog(
                a.activityContext,
                a.activityContext.getResources().getString(R.string.sorry),
                a.activityContext.getResources().getString(R.string.status_unknown_error),
                a.activityContext.getResources().getString(R.string.try_again),
                null, false, false
            );
        }

    }
}
