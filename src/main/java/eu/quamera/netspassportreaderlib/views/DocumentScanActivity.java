/*
 * Drives a two-step identity document read with the ReadID scanner: an MRZ scan (request 104)
 * whose result supplies the NFC access key, then an NFC chip read (request 105).
 * configureFromSession builds the shared readIdConfiguration from the cached SESSION_RECORD.
 * startMrzScan builds mrzConfiguration from the chosen radio button. Both fields are reused by
 * startIcaoNfcScan and startNfcScan when onActivityResult chains the MRZ result into a chip read.
 * After a chip read with identity data and a readable session record, buildSessionJson makes the
 * payload that ServerRequestTask sends on a background thread, while failures show a dialog and
 * re-enable scanButton.
 */
package eu.quamera.netspassportreaderlib.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RadioGroup;

import com.google.gson.Gson;

import com.pelmelin.core.ReadID;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.configuration.MRZResultMode;
import com.pelmelin.core.configuration.NFCConfiguration;
import com.pelmelin.core.configuration.NFCResultMode;
import com.pelmelin.core.results.EDLNFCAccessKey;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.core.results.ICAONFCAccessKey;
import com.pelmelin.mrz.results.MRZResult;
import com.pelmelin.nfc.results.NFCResult;

import app.idp.model.SessionResponse;
import app.core.EncryptedPrefs;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.Logger2;
import app.ui.dialog.LoadingDialog;
import app.scan.BaseScanActivity;
import app.scan.ScanButtonListener;
import app.scan.ServerRequestTask;
import app.util.AppUtils;

import eu.quamera.passportreader.R;
import eu.quamera.passportreader.utils.ResponseCode;

import java.util.Iterator;
import java.util.Map;

import nets.passportreader.types.AcquisitionObject;

import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData;
import nl.galtatia.ocr.engine.mrz.icao.TD1Data;
import nl.galtatia.ocr.engine.mrz.icao.TD3Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Permission results with request code 1 lead on to ensureNfcEnabled, and both the back key and
 * the toolbar home item open a confirmation dialog instead of closing the screen.
 */
public class DocumentScanActivity extends BaseScanActivity {

    public static final String TAG = DocumentScanActivity.class.getSimpleName();
    /**
     * Re-enabled on every MRZ or NFC failure path in onActivityResult and after exceptions there,
     * so a new scan can be started.
     */
    public Button scanButton;
    /**
     * Its checked id picks the single allowed document type in startMrzScan; no selection or an
     * unknown id falls back to passport.
     */
    public RadioGroup documentTypeGroup;
    /**
     * Built by configureFromSession and passed unchanged to every ReadID.createIntent call in this
     * class.
     */
    public Configuration readIdConfiguration;
    /**
     * Set by startMrzScan and reused by both NFC start methods, so a chip read started from
     * onActivityResult carries the settings of the MRZ scan before it.
     */
    public MRZConfiguration mrzConfiguration;
    public Context activityContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_document);

        activityContext = this;

        scanButton = findViewById(R.id.btnScanPassport);

        scanButton.setOnClickListener(new ScanButtonListener(this));

        documentTypeGroup = findViewById(R.id.rdgScanDocuments);

        // Called last, once both views are bound, with NFC_SCAN as the acquisition to prepare.
        ensurePrerequisites(AcquisitionObject.NFC_SCAN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the toolbar home item has an action, and it goes through onBackPressed so the same
        // confirmation dialog appears.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, so any selection is reported as handled here.
        return true;
    }

    /**
     * Fills readIdConfiguration in two stages: fixed UI and debug flags first, then server
     * settings from the cached session. The flags are set before any early return, so a missing or
     * unreadable session still leaves a configuration with only these flags set.
     */
    public void configureFromSession() {
        readIdConfiguration = new Configuration();
        readIdConfiguration.setShowInstructionButtonEnabled(true);
        readIdConfiguration.setShowInstructionsEnabled(true);
        readIdConfiguration.setAllowScreenshotsEnabled(true);
        readIdConfiguration.setDebugEnabled(false);
        readIdConfiguration.setShowInstructionsAlwaysEnabled(true);
        readIdConfiguration.setPinningEnabled(false);

        String cachedSessionRecord;

        EncryptedPrefs encryptedPrefs = new EncryptedPrefs(getApplicationContext());

        // No SESSION_RECORD means no server settings; the method stops with only the flags above
        // set.
        if (!encryptedPrefs.contains("SESSION_RECORD")) {
            return;
        } else {
            cachedSessionRecord = encryptedPrefs.getString("SESSION_RECORD");
        }

        // The record is stored as JSON text of a SessionResponse, which Gson turns back into the
        // object.
        SessionResponse sessionResponse = (new Gson()).fromJson(
                cachedSessionRecord, SessionResponse.class);

        if (sessionResponse == null) {
            return;
        }

        // Server settings are applied only when both the endpoint and the access key are non-null;
        // the base URL is taken from biodataProxy and the opaque id from the session's tid.
        if (sessionResponse.biodataConfig.biodataEndpoint != null && sessionResponse.biodataConfig.biodataAccessKey != null) {
            Logger2.logWarning(TAG, new StringBuilder().append(sessionResponse.biodataConfig.biodataProxy).toString());
            readIdConfiguration.setBaseUrl(sessionResponse.biodataConfig.biodataProxy);
            readIdConfiguration.setAccessKey(sessionResponse.biodataConfig.biodataAccessKey);
            readIdConfiguration.setOpaqueId(sessionResponse.tid);
        }
    }

    /**
     * Start NFC scanning activity
     * @param accessKey provide the non-ICAO NFC access key
     */
    public void startNfcScan(String accessKey) {

        // configure the ReadID scanner

        NFCConfiguration nfcConfiguration = new NFCConfiguration();
        // NFCResultMode.ALL is requested and the security result screen is switched off, the same
        // settings startIcaoNfcScan uses.
        nfcConfiguration.setNFCResultMode(NFCResultMode.ALL);
        nfcConfiguration.setShowSecurityResultEnabled(false);

        // The whole string is the access key, as passed by onActivityResult: either the first MRZ
        // line of EDLFraData or the MRZ of a manually entered EDLNFCAccessKey.
        nfcConfiguration.setNFCAccessKey(new EDLNFCAccessKey(accessKey));

        // Passes along the mrzConfiguration left by startMrzScan together with the new NFC
        // configuration.
        Intent intent = ReadID.createIntent(activityContext, readIdConfiguration, mrzConfiguration, nfcConfiguration);
        // Request code 105 routes the result to the NFC branch of onActivityResult.
        startActivityForResult(intent, 105);
        overridePendingTransition(R.anim.readid_slide_in_right, R.anim.readid_slide_out_left);
    }

    /**
     * Start MRZ scan and subsequently start NFC if DOC number has been extracted correctly from mrz
     */
    public void startMrzScan() {

        // configure the ReadID scanner
        mrzConfiguration = new MRZConfiguration();

        // configuring mrz configuration
        if (documentTypeGroup.getCheckedRadioButtonId() == R.id.radio_passport) {
            // The checked radio button selects one document type, used both as the only allowed
            // type and as the only type button shown; for example radio_id_card restricts the scan
            // to ID_CARD.
            mrzConfiguration.setAllowedDocumentTypes(DocumentType.PASSPORT);
            mrzConfiguration.setShownDocumentTypeButtons(DocumentType.PASSPORT);
        } else if (documentTypeGroup.getCheckedRadioButtonId() == R.id.radio_id_card) {
            mrzConfiguration.setAllowedDocumentTypes(DocumentType.ID_CARD);
            mrzConfiguration.setShownDocumentTypeButtons(DocumentType.ID_CARD);
        } else if (documentTypeGroup.getCheckedRadioButtonId() == R.id.radio_drivers_license) {
            mrzConfiguration.setAllowedDocumentTypes(DocumentType.DRIVERS_LICENSE);
            mrzConfiguration.setShownDocumentTypeButtons(DocumentType.DRIVERS_LICENSE);
        } else {
            // No selection (getCheckedRadioButtonId returns -1) or any other id falls back to
            // PASSPORT.
            mrzConfiguration.setAllowedDocumentTypes(DocumentType.PASSPORT);
            mrzConfiguration.setShownDocumentTypeButtons(DocumentType.PASSPORT);
        }

        // MRZResultMode.NONE is set on the MRZ step; the fields the chip read needs are still
        // taken from the MRZResult in onActivityResult.
        mrzConfiguration.setMRZResultMode(MRZResultMode.NONE);
        // Manual input lets the user type the details instead of scanning; onActivityResult then
        // gets an NFC access key rather than MRZ data, which its last two branches handle.
        mrzConfiguration.setManualInputEnabled(true);

        // No NFC configuration is passed here, so this intent runs the MRZ step only.
        Intent intent = ReadID.createIntent(activityContext, readIdConfiguration, mrzConfiguration);
        // Request code 104 routes the result to the MRZ branch of onActivityResult.
        startActivityForResult(intent, 104);
        overridePendingTransition(R.anim.readid_slide_in_right, R.anim.readid_slide_out_left);
    }

    /**
     * Start NFC scanning activity
     * @param documentCode document code read from the MRZ
     * @param issuingCountry issuing country read from the MRZ
     * @param documentNumber document number read from the MRZ
     * @param dateOfBirth date of birth read from the MRZ
     * @param dateOfExpiry date of expiry read from the MRZ
     * @param documentType type of the scanned document
     */
    public void startIcaoNfcScan(String documentCode, String issuingCountry, String documentNumber,
                                 String dateOfBirth, String dateOfExpiry, DocumentType documentType) {

        // configure the ReadID scanner

        NFCConfiguration nfcConfiguration = new NFCConfiguration();
        // Same result mode and security-screen setting as startNfcScan; only the access key and
        // the added DocumentInfo differ.
        nfcConfiguration.setNFCResultMode(NFCResultMode.ALL);
        nfcConfiguration.setShowSecurityResultEnabled(false);

        // The ICAO key is built from document number, date of birth and date of expiry plus the
        // caller's type: ID_CARD for TD1 data, PASSPORT for TD3 data, or the type held in a
        // manually entered key.
        nfcConfiguration.setNFCAccessKey(new ICAONFCAccessKey(documentNumber, dateOfBirth, dateOfExpiry, documentType));
        // DocumentInfo takes the document code, issuing country and both dates; the document
        // number goes only into the access key.
        nfcConfiguration.setDocumentInfo(new DocumentInfo(documentCode,issuingCountry,dateOfBirth,dateOfExpiry));

        Intent intent = ReadID.createIntent(activityContext, readIdConfiguration, mrzConfiguration, nfcConfiguration);
        // Shares request code 105 with startNfcScan, so both kinds of chip read end in the same
        // result branch.
        startActivityForResult(intent, 105);
        overridePendingTransition(R.anim.readid_slide_in_right, R.anim.readid_slide_out_left);
    }

    /**
     * Chains the two scans: request 104 turns an MRZ result into a chip read, and request 105
     * turns a chip read into a server request. Any other request code is left to the superclass.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 104) {
            /** Succesful Mrz */
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Retrieve the mrz result
                    MRZResult mrzResult = ReadID.getResult(MRZResult.class, data);

                    // A null result ends this branch with no dialog and no further scan.
                    if (mrzResult != null) {
                        // Retrieve the mrz data
                        MRZData mrzData = mrzResult.getMRZData();

                        // The branches are tried in order, so scanned MRZ data is used first; the
                        // access-key branches are reached only when the MRZ data is none of the
                        // three known types, as with manual input.
                        if (mrzData instanceof TD1Data) {

                            TD1Data td1Data = (TD1Data)mrzData;

                            Logger2.logWarning(TAG, new StringBuilder().append(td1Data.getFirstName()).append(" ").
                                    append(td1Data.getDocumentCode()).append(td1Data.getDocumentNumber()).append(" ").
                                    append(td1Data.getIssuingCountry()).append(" ").append(td1Data.getDateOfBirth()).
                                    append(" ").append(td1Data.getDateOfExpiry()).toString());

                            // Example: a TD1 scan yields code, country, number and both dates, and
                            // starts an ICAO chip read with DocumentType.ID_CARD.
                            startIcaoNfcScan(td1Data.getDocumentCode(), td1Data.getIssuingCountry(),
                                    td1Data.getDocumentNumber(), td1Data.getDateOfBirth(), td1Data.getDateOfExpiry(), DocumentType.ID_CARD);

                        } else if (mrzData instanceof TD3Data) {

                            // TD3 data is treated as a passport; the same five MRZ fields start
                            // the ICAO chip read with DocumentType.PASSPORT.
                            TD3Data td3Data = (TD3Data)mrzData;

                            td3Data.getFirstName();
                            Logger2.logWarning(TAG, new StringBuilder().append(td3Data.getFirstName()).append(" ").
                                    append(td3Data.getDocumentCode()).append(" ").append(td3Data.getDocumentNumber()).
                                    append(" ").append(td3Data.getIssuingCountry()).append(" ").
                                    append(td3Data.getDateOfBirth()).append(" ").append(td3Data.getDateOfExpiry()).toString());

                            startIcaoNfcScan(td3Data.getDocumentCode(), td3Data.getIssuingCountry(),
                                    td3Data.getDocumentNumber(), td3Data.getDateOfBirth(), td3Data.getDateOfExpiry(), DocumentType.PASSPORT);
                        } else if (mrzData instanceof EDLFraData) {

                            EDLFraData edlFraData = (EDLFraData)mrzData;

                            // the first OCR line is the driving licence access key
                            startNfcScan(edlFraData.getMachineReadableZone().getLines()[0]);

                        }
                        else if (mrzResult.getNfcAccessKey() instanceof ICAONFCAccessKey) {
                            // Manual input gives no MRZ data: its access key and document info start the chip read.
                            ICAONFCAccessKey accessKey = (ICAONFCAccessKey) mrzResult.getNfcAccessKey();
                            // Document code and country come from DocumentInfo, while the number,
                            // both dates and the document type come from the key itself.
                            DocumentInfo documentInfo = mrzResult.getDocumentInfo();
                            startIcaoNfcScan(documentInfo.getDocumentCode(), documentInfo.getIssuingCountry(), accessKey.getDocumentNumber(),
                                    accessKey.getDateOfBirth(), accessKey.getDateOfExpiry(), accessKey.getDocumentType());
                        } else if (mrzResult.getNfcAccessKey() instanceof EDLNFCAccessKey) {
                            // A manually entered non-ICAO key supplies its MRZ string, which
                            // becomes the access key for startNfcScan.
                            startNfcScan(((EDLNFCAccessKey) mrzResult.getNfcAccessKey()).getMRZ());
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the MRZ branch, such as a failed cast or a null value, ends
                    // with a generic error dialog, cleared ReadID data and a re-enabled scan
                    // button.
                    Logger2.logWarning(TAG, e.getMessage());
                    DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry),getResources().getString(R.string.status_unknown_error), activityContext.getResources().getString(R.string.try_again),null,false, false);
                    ReadID.clearAllData();
                    scanButton.setEnabled(true);
                }
            /** MRZ Error */
            } else {
                // On a failed or cancelled MRZ step, each error code in the map gets its own
                // dialog, except one whose text equals ResponseCode.CANCELED, so a user cancel
                // shows nothing.
                Map<ErrorCode, String> errors = ReadID.getErrors();
                Iterator errorIterator = errors.keySet().iterator();

                while (errorIterator.hasNext()) {
                    ErrorCode errorCode = (ErrorCode)errorIterator.next();
                    if(!errorCode.toString().equals(ResponseCode.CANCELED.toString())) {
                        DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), errorCode.toString() + ". " + getResources().getString(R.string.message_try_again), activityContext.getResources().getString(R.string.ok),null,false, false);
                    }
                }

                // The button is re-enabled whether or not any dialog was shown.
                scanButton.setEnabled(true);
            }
        } else if(requestCode == 105) {
            /** Sucessful NFC */
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Retrieve the nfc result
                    NFCResult nfcResult = ReadID.getResult(NFCResult.class, data);

                    // Each level is null-checked; a null at any level ends the branch with no
                    // server request and no dialog, though clearAllData below still runs.
                    if (nfcResult != null) {
                        ReadIDSession readIDSession = nfcResult.getReadIDSession();

                        if (readIDSession != null) {
                            Logger2.logWarning(TAG, "" + readIDSession.getSessionId());

                            ConsolidatedIdentityData consolidatedIdentityData = readIDSession.getConsolidatedIdentityData();

                            if (consolidatedIdentityData != null) {

                                // A server request is made only when the chip data has a non-null
                                // secondary identifier value.
                                if (consolidatedIdentityData.getSecondaryIdentifier().getValue() != null) {

                                    String cachedSessionRecord;

                                    EncryptedPrefs encryptedPrefs = new EncryptedPrefs(getApplicationContext());

                                    // The session record is read again here because the server
                                    // request needs the SessionResponse itself, not only the
                                    // configuration built from it.
                                    if (encryptedPrefs.contains("SESSION_RECORD")) {
                                        cachedSessionRecord = encryptedPrefs.getString("SESSION_RECORD");

                                        SessionResponse sessionResponse = (new Gson()).fromJson(
                                                cachedSessionRecord, SessionResponse.class);

                                        if (sessionResponse != null) {
                                            // only the session id and the opaque id are sent to the server
                                            String sessionJson = buildSessionJson(nfcResult, sessionResponse);

                                            // The progress dialog is shown before the thread
                                            // starts and is handed to ServerRequestTask together
                                            // with this activity, the JSON and the session.
                                            LoadingDialog progressDialog = new LoadingDialog(activityContext);
                                            AppUtils.showProgress(activityContext.getResources().getString(R.string.please_wait), progressDialog);
                                            // The request runs off the UI thread, and its outcome
                                            // is handled by ServerRequestTask rather than by this
                                            // method.
                                            new Thread(new ServerRequestTask(this, sessionJson, sessionResponse, progressDialog)).start();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.logWarning(TAG, e.getMessage());
                    DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry),getResources().getString(R.string.status_unknown_error), activityContext.getResources().getString(R.string.try_again),null,false, false);
                    ReadID.clearAllData();
                    scanButton.setEnabled(true);
                }
              /** NFC Error */
            } else {
                // Unlike the MRZ branch, every NFC error code gets a dialog, cancellation
                // included.
                Map<ErrorCode, String> errors = ReadID.getErrors();
                Iterator errorIterator = errors.keySet().iterator();

                while(errorIterator.hasNext()) {
                    ErrorCode errorCode = (ErrorCode)errorIterator.next();

                    DialogUtils.showDialog(activityContext, activityContext.getResources().getString(R.string.sorry), errorCode.toString() + ". " + getResources().getString(R.string.message_try_again), activityContext.getResources().getString(R.string.ok),null,false, false);
                }

                scanButton.setEnabled(true);
            }
            // Runs after every request-105 result, successful or not; on the exception path it
            // runs a second time after the catch's own call.
            ReadID.clearAllData();
        }
    }

    /**
     * Builds the body of the server request from the chip session id and the session's tid, giving
     * for example {"sessionId":"<id>","opaqueId":"<tid>"}. The caller has already checked that
     * getReadIDSession is non-null. If put throws, the stack trace is printed and the object is
     * returned with whatever keys were added before the failure.
     */
    public final String buildSessionJson(NFCResult nfcResult, SessionResponse sessionResponse) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("sessionId", nfcResult.getReadIDSession().getSessionId());
            jsonObject.put("opaqueId", sessionResponse.tid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger2.logWarning(TAG, new StringBuilder().append(jsonObject.toString()).toString());

        return jsonObject.toString();
    }

    /**
     * Back does not call super, so it never closes the activity directly; it shows a yes/no dialog
     * carrying ResponseCode.CANCELED, and DialogUtils handles the answer.
     */
    @Override
    public void onBackPressed() {
        DialogUtils.showResponseDialog(activityContext, activityContext.getResources().getString(R.string.sorry), getResources().getString(R.string.ntdr_alert_dialog_subtitle_terminate_process), activityContext.getResources().getString(R.string.ntdr_alert_dialog_yes), activityContext.getResources().getString(R.string.ntdr_alert_dialog_no), false, null, ResponseCode.CANCELED, false);
    }

    /**
     * Only request code 1 is handled. If AppUtils.allZero accepts the grant results the flow moves
     * on to ensureNfcEnabled; otherwise a camera-not-enabled error dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (AppUtils.allZero(grantResults)) {
                ensureNfcEnabled();
            } else {
                DialogUtils.showDialog(activityContext, getResources().getString(R.string.sorry), getResources().getString(R.string.ntdr_alert_dialog_camera_not_enabled_error_desc), getResources().getString(R.string.ok),null,false, false);
            }
        }
    }
}
