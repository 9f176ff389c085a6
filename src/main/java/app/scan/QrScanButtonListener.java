/*
 * Opens the ZXing barcode scanner for an activation-code QR when the button is pressed, but only
 * once ensurePrerequisites confirms the camera permission. The scanner uses camera 0, no beep, no
 * saved barcode image and an unlocked orientation, with the header string as its prompt.
 */
package app.scan;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

import eu.quamera.netspassportreaderlib.views.QRCodeScanActivity;
import eu.quamera.passportreader.R;

import nets.passportreader.types.AcquisitionObject;

public final class QrScanButtonListener implements View.OnClickListener {

    public final QRCodeScanActivity activity;

    public QrScanButtonListener(QRCodeScanActivity activity_) {
        activity = activity_;
    }

    @Override
    public final void onClick(View view) {
        QRCodeScanActivity a = activity;
        if (a.ensurePrerequisites(AcquisitionObject.ACTIVATION_CODE)) {
            IntentIntegrator integrator = new IntentIntegrator(a);
            String header = a.getString(R.string.ntdr_scan_qr_code_header);
            if (header != null) {
                integrator.setPrompt(header);
            }
            // Camera id 0 is the first camera the device reports.
            integrator.setCameraId(0);
            integrator.setBeepEnabled(false);
            integrator.setBarcodeImageEnabled(false);
            integrator.setOrientationLocked(false);

            // Starts the scanner (CaptureActivity) with the options as extras; the scan result
            // comes back to onActivityResult of the starting activity.
            integrator.initiateScan();
        }
    }

}
