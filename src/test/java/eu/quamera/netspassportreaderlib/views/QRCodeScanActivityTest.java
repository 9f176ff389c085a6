/*
 * Checks QRCodeScanActivity's two ways to an activation code: typed into activationCodeInput, or
 * read by the scanner it starts through IntentIntegrator. Typed text of six digits ends the
 * activity at once with a pass map. Shorter or non-digit input shows an error dialog on the done
 * action, and scanned JSON must hold ntdr-init-code. assertResult and assertDialog hold the checks
 * the tests share; assertDialog dismisses each dialog so the next check finds a new one.
 */
package eu.quamera.netspassportreaderlib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.zxing.integration.android.IntentIntegrator;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import eu.quamera.passportreader.R;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The activation code, typed or scanned from a QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {

    private QRCodeScanActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
    }

    @Test
    public void typedCodeOfSixDigitsIsReturned() {
        // Five digits do nothing yet; setting the sixth ends the activity without any editor
        // action.
        activity.activationCodeInput.setText("12345");
        assertFalse(activity.isFinishing());

        activity.activationCodeInput.setText("123456");
        assertResult("123456");
    }

    @Test
    public void shortOrUnreadableCodeIsRefused() {
        activity.activationCodeInput.setText("12345");
        // Done on five digits shows the activation code error message.
        activity.activationCodeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertDialog(R.string.ntdr_activation_code_error_msg);

        // Input with a letter gets the other message, and the field is emptied.
        activity.activationCodeInput.setText("12345x7");
        activity.activationCodeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertDialog(R.string.ntdr_enter_activation_code_error_msg);
        assertEquals("", activity.activationCodeInput.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void qrCodeMustHoldAnInitCode() {
        activity.findViewById(R.id.btnScanQRCode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // The scan button starts the barcode library's CaptureActivity under IntentIntegrator's
        // request code.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());

        // Valid JSON without ntdr-init-code is refused with the unknown QR code message.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"other\":\"1\"}"));
        assertDialog(R.string.ntdr_unknown_qr_code_error_msg);
        assertFalse(activity.isFinishing());

        // A canceled scan with a null intent neither fails nor ends the activity.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        // A scanned code of eight digits is accepted and returned as is.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"ntdr-init-code\":\"87654321\"}"));
        assertResult("87654321");
    }

    @SuppressWarnings("unchecked")
    private void assertResult(String code) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result map sits under SCAN_RESULT, with the code in response-data.
        HashMap<String, String> result = (HashMap<String, String>) shadowOf(activity).getResultIntent().getSerializableExtra("SCAN_RESULT");
        assertEquals("pass", result.get("response-type"));
        assertEquals("SUCCESS", result.get("response-code"));
        assertEquals(code, result.get("response-data"));
    }

    private void assertDialog(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }
}
