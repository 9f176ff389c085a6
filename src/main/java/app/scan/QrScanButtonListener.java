package app.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import c.b.c.v.a.a_2;

import com.journeyapps.barcodescanner.CaptureActivity;

import eu.quamera.netspassportreaderlib.views.QRCodeScanActivity;
import eu.quamera.passportreader.R;

import java.util.Map;

import nets.passportreader.types.AcquisitionObject;

/**
 * Opens the barcode scanner to read an activation code, but only once camera permission is
 * granted.
 */
public final class QrScanButtonListener implements View.OnClickListener {

    public final QRCodeScanActivity activity;

    public QrScanButtonListener(QRCodeScanActivity activity_) {
        activity = activity_;
    }

    @Override
    public final void onClick(View view) {
        QRCodeScanActivity a = activity;
        if (a.ensurePrerequisites(AcquisitionObject.ACTIVATION_CODE)) {
            a_2 integrator = new a_2(a);
            String header = a.getString(R.string.ntdr_scan_qr_code_header);
            if (header != null) {
                integrator.d.put("PROMPT_MESSAGE", header);
            }
            // Selects camera 0 and turns off the beep, the saved barcode image and the orientation
            // lock.
            integrator.d.put("SCAN_CAMERA_ID", 0);
            integrator.d.put("BEEP_ENABLED", Boolean.FALSE);
            integrator.d.put("BARCODE_IMAGE_ENABLED", Boolean.FALSE);
            integrator.d.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);

            // Build the barcode scanner intent with the collected options as extras
            Activity host = integrator.c;
            // Defaults to CaptureActivity when no other capture activity was set.
            if (integrator.e == null) {
                integrator.e = CaptureActivity.class;
            }
            Intent intent = new Intent(host, integrator.e);
            // The scanner receives the SCAN action and reads every option from the extras added
            // below.
            intent.setAction("com.google.zxing.client.android.SCAN");
            // CLEAR_TOP reuses an existing scanner instance by removing activities above it
            // instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The scanner is cleared from the task when the task is reset from the launcher.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // Extras are typed by runtime class, so an Integer option is read as an int and a
            // Boolean as a boolean. Any other type is sent as its toString text.
            for (Map.Entry<String, Object> entry : integrator.d.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof Double) {
                    intent.putExtra(key, (Double) value);
                } else if (value instanceof Float) {
                    intent.putExtra(key, (Float) value);
                } else if (value instanceof Bundle) {
                    intent.putExtra(key, (Bundle) value);
                } else if (value instanceof int[]) {
                    intent.putExtra(key, (int[]) value);
                } else if (value instanceof long[]) {
                    intent.putExtra(key, (long[]) value);
                } else if (value instanceof boolean[]) {
                    intent.putExtra(key, (boolean[]) value);
                } else if (value instanceof double[]) {
                    intent.putExtra(key, (double[]) value);
                } else if (value instanceof float[]) {
                    intent.putExtra(key, (float[]) value);
                } else if (value instanceof String[]) {
                    intent.putExtra(key, (String[]) value);
                } else {
                    intent.putExtra(key, value.toString());
                }
            }
            // The scan result comes back to onActivityResult of the starting activity.
            integrator.c.startActivityForResult(intent, integrator.f);
        }
    }

}
