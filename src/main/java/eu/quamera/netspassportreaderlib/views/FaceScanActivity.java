/*
 * Runs the face liveness step: it sets up the JalvoLia SDK with keys from the cached
 * SESSION_RECORD and lets the user start a scan through FaceScanButtonListener. It then turns the
 * scan's outcome into either a finished activity or an error dialog. initJalvoLia shows
 * progressDialog and sets initialized once the SDK reports success. onActivityResult passes the
 * success flag, message and response JSON of the stored faceScanResult to handleFaceScanResult,
 * which matches response-type and response-code to a dialog or a RESULT_OK finish and re-enables
 * faceScanButton at its end.
 */
package eu.quamera.netspassportreaderlib.views;

import liveness.FaceMapSession;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import com.jalvolia.sdk.JalvoLiaSDK;

import com.google.gson.Gson;

import app.ui.dialog.DialogUtils;
import app.ui.dialog.Logger2;
import app.ui.dialog.LoadingDialog;
import app.scan.BaseScanActivity;
import app.scan.FaceScanButtonListener;
import app.scan.FaceScanRefreshTask;
import app.idp.model.SessionResponse;
import app.core.EncryptedPrefs;
import app.util.AppUtils;
import app.reader.face.liveness.session.processing.flow.core.FaceScanResult;
import app.reader.face.liveness.session.processing.flow.core.FaceScanResultData;
import app.theme.jalvolia.JalvoLiaThemes;

import eu.quamera.passportreader.R;
import eu.quamera.passportreader.utils.ResponseCode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a face scan through the JalvoLia SDK. The outcome is read from the faceScanResult field
 * after request 1002 returns. A pass finishes the activity with a response map under
 * FACE_SCAN_RESULT.
 */
public class FaceScanActivity extends BaseScanActivity {

    public static final String TAG = FaceScanActivity.class.getSimpleName();
    /**
     * Re-enabled after a failed SDK set-up, after errors in onActivityResult and at the end of
     * handleFaceScanResult.
     */
    public Button faceScanButton;
    public Context activityContext;

    /**
     * Becomes true only when the set-up callback reports success; a failure leaves it false and
     * re-enables the button instead.
     */
    public boolean initialized = false;
    public LoadingDialog progressDialog = null;
    public String pendingMessage = "";
    /**
     * Read by onActivityResult instead of the returned Intent, and its fields are read through a
     * cast to FaceScanResultData.
     */
    public FaceScanResult faceScanResult;

    /**
     * The face SDK's set-up callback, which knows its activity (FaceScanRefreshTask reads it).
     */
    public abstract class FaceScanTask implements JalvoLiaSDK.InitializeCallback {
        public final FaceScanActivity activity = FaceScanActivity.this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_face);
        activityContext = this;
        // Created once and reused by initJalvoLia and its completion callback.
        progressDialog = new LoadingDialog(activityContext);

        faceScanButton = findViewById(R.id.btnScanFace);

        // defining click listener
        faceScanButton.setOnClickListener(new FaceScanButtonListener(this));

        // Starts the SDK set-up as the last step of onCreate, after the button and its listener
        // exist, since a failure path re-enables that button.
        initJalvoLia();
    }

    /**
     * Initialise Face Tec sdk
     */
    public final void initJalvoLia() {
        try {
            // The theme is applied before the session check, so it takes effect even when set-up
            // stops early.
            AppUtils.applyTheme(activityContext, "Nets UI Theme");

            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(getApplicationContext());
            String cachedSessionRecord;
            // Without a session record, or when it parses to null, the method returns with no
            // dialog and no progress shown, leaving initialized false.
            if (!encryptedPrefs.contains("SESSION_RECORD")) {
                return;
            } else {
                cachedSessionRecord = encryptedPrefs.getString("SESSION_RECORD");
            }

            SessionResponse sessionResponse = (new Gson()).fromJson(
                    cachedSessionRecord, SessionResponse.class);

            if (sessionResponse == null) {
                return;
            }

            // The SDK is set up only when both the public key and the device key are present;
            // otherwise nothing further happens.
            if (sessionResponse.facemapConfig.facemapPublicKey != null && sessionResponse.facemapConfig.facemapDeviceKey != null) {
                AppUtils.showProgress(getResources().getString(R.string.please_wait), progressDialog);

                JalvoLiaThemes.initialize(this, new FaceScanTask() {
                    @Override
                    public void onCompletion(boolean success) {
                        // The refresh task is posted to the UI thread with the callback itself,
                        // whose activity field points back to this activity, and it is queued
                        // before the flags below are set.
                        FaceScanActivity.this.runOnUiThread(new FaceScanRefreshTask(this));

                        if (success) {
                            FaceScanActivity.this.initialized = true;
                        } else {
                            faceScanButton.setEnabled(true);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception during theme, session or SDK set-up dismisses the progress dialog,
            // shows a generic face-scan error and re-enables the button.
            Logger2.logWarning(TAG, e.getMessage());
            AppUtils.dismissProgress(progressDialog);
            DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), activityContext.getResources().getString(R.string.ntdr_facescan_unknown_error), activityContext.getResources().getString(R.string.try_again),null,false, false);
            faceScanButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for FaceMapSession.REQUEST_CODE is handled; any other result
        // does nothing here.
        if(requestCode == FaceMapSession.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // A null or non-FaceScanResultData value makes the field access below throw, which
                // ends in the generic error dialog and a re-enabled button.
                FaceScanResult faceScanResult = this.faceScanResult;
                handleFaceScanResult(((FaceScanResultData) faceScanResult).success, ((FaceScanResultData) faceScanResult).message, ((FaceScanResultData) faceScanResult).responseJson);
            } catch (Exception e) {
                Logger2.logWarning(TAG, e.getMessage());
                DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), getResources().getString(R.string.ntdr_facescan_unknown_error), getResources().getString(R.string.try_again),null,false, false);
                faceScanButton.setEnabled(true);
            }
        }
    }

    /**
     * Tests the response in a fixed order: pass first, then each known fail code, then any other
     * JSON, then a missing JSON. A missing response-type or response-code key makes getString
     * throw JSONException, which shows the generic face-scan error. Example:
     * {"response-type":"FAIL","response-code":"STATUS_BAD_FACEMAP"} matches fail
     * case-insensitively and valueOf gives STATUS_BAD_FACEMAP, so the dialog text is that
     * constant's toString with a try-again button.
     */
    public void handleFaceScanResult(boolean isSuccess, String message, JSONObject responseJSONObj) {

        Logger2.logWarning(TAG, "isSuccess" + isSuccess);
        Logger2.logWarning(TAG, "message" + message);
        Logger2.logWarning(TAG, "responseJSONObj" + responseJSONObj);

        try {
            // On pass the caller gets a map with response-type pass, response-code SUCCESS (the
            // enum name) and response-data set to message, stored as a Serializable HashMap under
            // FACE_SCAN_RESULT.
            if (responseJSONObj != null && responseJSONObj.getString("response-type").equalsIgnoreCase("pass")) {
                String responseCode = ResponseCode.SUCCESS.name();
                Map<String, String> responseMap = new HashMap<>();
                responseMap.put("response-type", "pass");
                responseMap.put("response-code", responseCode);
                responseMap.put("response-data", message);

                Intent intent = new Intent();
                intent.putExtra("FACE_SCAN_RESULT", (Serializable) responseMap);
                setResult(Activity.RESULT_OK, intent);

                // finish does not leave this method, so execution still reaches the setEnabled
                // call at the end.
                finish();
                // Bad Face Map
            } else if (responseJSONObj != null && responseJSONObj.getString("response-type").equalsIgnoreCase("fail") && ResponseCode.valueOf(responseJSONObj.getString("response-code")) == ResponseCode.STATUS_BAD_FACEMAP) {
                DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), ResponseCode.STATUS_BAD_FACEMAP.toString(), activityContext.getResources().getString(R.string.try_again),null,false, false);
                // Bad Protocol
            } else if (responseJSONObj != null && responseJSONObj.getString("response-type").equalsIgnoreCase("fail") && ResponseCode.valueOf(responseJSONObj.getString("response-code")) == ResponseCode.STATUS_BAD_PROTOCOL) {
                DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), ResponseCode.STATUS_BAD_PROTOCOL.toString(),  activityContext.getResources().getString(R.string.try_again),null, false, false);
                // Invalid Request
            } else if (responseJSONObj != null && responseJSONObj.getString("response-type").equalsIgnoreCase("fail") && ResponseCode.valueOf(responseJSONObj.getString("response-code")) == ResponseCode.STATUS_INVALID_DEVICE_REQUEST) {
                // The fail dialogs differ in message, button text and the last flag, which is true
                // for invalid device request, invalid session, auth failed and the fallback, and
                // false for the others.
                DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), ResponseCode.STATUS_INVALID_DEVICE_REQUEST.toString(), activityContext.getResources().getString(R.string.ok), null, false, true);
                // Invalid Token
            } else if (responseJSONObj != null && responseJSONObj.getString("response-type").equalsIgnoreCase("fail") && ResponseCode.valueOf(responseJSONObj.getString("response-code")) == ResponseCode.STATUS_INVALID_DEVICE_CODE) {
                DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), ResponseCode.STATUS_INVALID_DEVICE_CODE.toString(), activityContext.getResources().getString(R.string.ok), null, false, false);
                // Invalid Session
            } else if (responseJSONObj != null && responseJSONObj.getString("response-type").equalsIgnoreCase("fail") && ResponseCode.valueOf(responseJSONObj.getString("response-code")) == ResponseCode.STATUS_INVALID_SESSION) {
                DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), ResponseCode.STATUS_INVALID_SESSION.toString(), activityContext.getResources().getString(R.string.ok),null, false, true);
                // Network error
            } else if (responseJSONObj != null && responseJSONObj.getString("response-type").equalsIgnoreCase("fail") && ResponseCode.valueOf(responseJSONObj.getString("response-code")) == ResponseCode.NETWORK_ERROR) {
                DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), ResponseCode.NETWORK_ERROR.toString(), activityContext.getResources().getString(R.string.ok), null, false, false);
                // Auth failed
            } else if (responseJSONObj != null && responseJSONObj.getString("response-type").equalsIgnoreCase("fail") && ResponseCode.valueOf(responseJSONObj.getString("response-code")) == ResponseCode.STATUS_AUTH_FAILED) {
                DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), ResponseCode.STATUS_AUTH_FAILED.toString(), activityContext.getResources().getString(R.string.ok), null, false, true);
                // Canceled
            } else if (responseJSONObj != null && responseJSONObj.getString("response-type").equalsIgnoreCase("fail") && ResponseCode.valueOf(responseJSONObj.getString("response-code")) == ResponseCode.CANCELED) {
                // nothing is shown when the scan was cancelled
            } else if (responseJSONObj != null) {
                // Any other JSON, such as a fail whose code is another ResponseCode constant or an
                // unrecognised response-type, shows the invalid-device-request message.
                DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), ResponseCode.STATUS_INVALID_DEVICE_REQUEST.toString(), activityContext.getResources().getString(R.string.ok), null, false,true);
            } else if (responseJSONObj == null) {
                // With no response JSON, a non-empty message also restarts JalvoLia initialisation.
                // An empty message only shows the dialog.
                if (!message.equalsIgnoreCase("")) {
                    DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), getResources().getString(R.string.ntdr_facescan_unknown_error), activityContext.getResources().getString(R.string.try_again),null,false, false);
                    initJalvoLia();
                } else {
                    DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), getResources().getString(R.string.ntdr_facescan_unknown_error), activityContext.getResources().getString(R.string.try_again),null,false, false);
                }
            }
        } catch (JSONException e) {
            DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), getResources().getString(R.string.ntdr_facescan_unknown_error), activityContext.getResources().getString(R.string.try_again),null,false, false);
        }

        // Runs after every branch that returns normally, including a pass after finish and a
        // silent cancel.
        faceScanButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // No super call, so back never closes the activity by itself; it asks for confirmation and
        // passes ResponseCode.CANCELED to the dialog.
        DialogUtils.showResponseDialog(activityContext, activityContext.getResources().getString(R.string.sorry), getResources().getString(R.string.ntdr_alert_dialog_subtitle_terminate_process), activityContext.getResources().getString(R.string.ntdr_alert_dialog_yes), activityContext.getResources().getString(R.string.ntdr_alert_dialog_no), false, null, ResponseCode.CANCELED, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home is routed through onBackPressed, and every item is reported as handled by returning
        // true.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }
}
