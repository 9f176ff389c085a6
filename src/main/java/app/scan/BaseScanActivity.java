/*
 * Base activity for the scan screens: it sets the shared layout, marks its window secure, and
 * offers the prerequisite checks that subclasses call before starting a scan. ensurePrerequisites
 * requires the camera permission for every acquisition type and, for NFC scans only, an enabled
 * NFC adapter through ensureNfcEnabled. When a check fails it either requests the permission or
 * shows a dialog leading to the NFC settings, then returns false so the caller stops and the user
 * can try again after acting.
 */
package app.scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import eu.quamera.passportreader.R;
import eu.quamera.passportreader.utils.ResponseCode;

import app.util.AppUtils;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.Logger2;

import nets.passportreader.types.AcquisitionObject;

public abstract class BaseScanActivity extends AppCompatActivity {

    /**
     * Built from BaseScanActivity.class rather than getClass(), so subclasses log under the base
     * class name unless they overwrite it.
     */
    public String logTag = BaseScanActivity.class.getSimpleName();

    /**
     * Null until onCreate runs; ensureNfcEnabled hands it to the dialog, so the checks must only
     * run after onCreate.
     */
    public Context context = null;

    /**
     * Checks the camera permission and, for NFC scanning, that NFC is enabled.
     * Requests the permission when it is missing.
     */
    public boolean ensurePrerequisites(AcquisitionObject biodataAcq) {
        String[] perms = new String[] { Manifest.permission.CAMERA };

        if (!AppUtils.checkPermissionsGranted(this, perms)) {
            // We do not have all the required permissions
            Logger2.logWarning(logTag, "Permission Not Granted. Requesting Permission");
            if (!AppUtils.checkPermissionsGranted(this, perms)) {
                // Request permissions from user
                ActivityCompat.requestPermissions(this, perms, 1);
            }

            // Returns false even after requesting the permission, because the user's answer
            // arrives asynchronously; the caller has to try again once it is granted.
            return false;
        } else if (biodataAcq == AcquisitionObject.NFC_SCAN) {
            // Camera permission granted, NFC must be enabled as well
            return ensureNfcEnabled();
        }

        return true;
    }

    /**
     * Checks that an NFC adapter exists and is enabled; otherwise offers the NFC settings.
     */
    public boolean ensureNfcEnabled() {
        NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        // A device without NFC hardware has a null adapter and takes the same settings-dialog path
        // as one with NFC switched off.
        if(adapter != null && adapter.isEnabled()) {
            Logger2.logInfo(logTag, "NfcAdapter exists and is enabled");
            return true;
        } else {
            // Passed to the dialog so that its settings button can open the system NFC settings
            // screen.
            Intent nfcSettings = new Intent(Settings.ACTION_NFC_SETTINGS);
            DialogUtils.showResponseDialog(
                context,
                getResources().getString(R.string.ntdr_alert_dialog_nfc_not_enabled_error),
                getResources().getString(R.string.ntdr_alert_dialog_nfc_not_enabled_error_desc),
                getResources().getString(R.string.settings),
                getResources().getString(R.string.cancel),
                false, nfcSettings, ResponseCode.NFC_NOT_ENABLED_ERROR, false
            );
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        context = this;
        // FLAG_SECURE blocks screenshots and screen recording of this window and hides its content
        // in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
