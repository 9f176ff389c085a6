/*
 * Starts a face scan when the activity's button is pressed, using the session record kept in
 * encrypted preferences. The stored JSON is parsed into a SessionResponse. If the activity is
 * initialized and the record's facemap config carries both a public key and a device key, a
 * FaceMapSession is built from the config's token, endpoint and device key and stored in
 * faceScanResult; otherwise initJalvoLia runs.
 */
package app.scan;

import android.view.View;

import com.google.gson.Gson;

import eu.quamera.netspassportreaderlib.views.FaceScanActivity;
import eu.quamera.passportreader.R;

import app.core.EncryptedPrefs;
import app.idp.model.FacemapConfig;
import app.idp.model.SessionResponse;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.Logger2;

import liveness.FaceMapSession;

import java.util.UUID;

public final class FaceScanButtonListener implements View.OnClickListener {

    public final FaceScanActivity activity;

    public FaceScanButtonListener(FaceScanActivity activity_) {
        activity = activity_;
    }


    @Override
    public final void onClick(View view) {
        FaceScanActivity a = activity;
        // Disabled to block repeat taps; this method re-enables it only when building the session
        // throws.
        a.faceScanButton.setEnabled(false);
        EncryptedPrefs prefs = new EncryptedPrefs(a.getApplicationContext());
        // Without a stored SESSION_RECORD the method ends here and the button stays disabled.
        if (prefs.contains("SESSION_RECORD")) {
            String jsonSession = prefs.getString("SESSION_RECORD");
            // The stored JSON record is turned into a SessionResponse. A null result falls through
            // to initJalvoLia.
            SessionResponse sessionResponse = new Gson().fromJson(jsonSession, SessionResponse.class);
            
            if (a.initialized && sessionResponse != null) {
                FacemapConfig conf = sessionResponse.facemapConfig;
        
                // Both the public key and the device key must be present to open a FaceMapSession;
                // otherwise initJalvoLia runs.
                if (conf != null && conf.facemapPublicKey != null && conf.facemapDeviceKey != null) {
                    // Random identifier for this face scan attempt
                    a.pendingMessage = "android_sample_app_" + UUID.randomUUID();

                    // The same config object checked above, so all three fields read below come
                    // from the validated config.
                    FacemapConfig config = sessionResponse.facemapConfig;
                    String token = config.facemapToken;
                    String endpoint = config.facemapEndpoint;
                    String devicekey = config.facemapDeviceKey;
                    try {
                        // Any exception from the constructor is logged and shown as a try-again
                        // dialog instead of propagating out of the click.
                        a.faceScanResult = new FaceMapSession(a.activityContext, token, endpoint, devicekey);
                    } catch (Exception e) {
                        Logger2.logWarning(FaceScanActivity.TAG, e.getMessage());
                        DialogUtils.showDialog(
                            a.activityContext,
                            a.getResources().getString(R.string.sorry),
                            a.getResources().getString(R.string.ntdr_facescan_unknown_error),
                            a.getResources().getString(R.string.try_again),
                            null, false, false
                        );
                        a.faceScanButton.setEnabled(true);
                    }
                } else {
                    a.initJalvoLia();
                }
            } else {
                a.initJalvoLia();
            }

        }
    }

}
