/*
 * Submits the activation code typed into the activity's input field when the keyboard's done
 * action fires. The text goes to submitCode only after ensurePrerequisites succeeds for the
 * activation-code acquisition and both validateActivationCode and checkInputFormat accept it; each
 * step re-reads the field's current text.
 */
package app.scan;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import eu.quamera.netspassportreaderlib.views.QRCodeScanActivity;

import nets.passportreader.types.AcquisitionObject;

final public class ActivationCodeListener implements TextView.OnEditorActionListener {

    public final QRCodeScanActivity activity;

    public ActivationCodeListener(QRCodeScanActivity activity_) {
        activity = activity_;
    }

    /**
     * When the keyboard's done action is pressed, submits the activation code if it passes the checks.
     */
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        QRCodeScanActivity a = activity;
        // The && short-circuits, so ensurePrerequisites, which may request the camera permission,
        // only runs for the done action.
        if (actionId == EditorInfo.IME_ACTION_DONE && a.ensurePrerequisites(AcquisitionObject.ACTIVATION_CODE)) {
            if (a.validateActivationCode(a.activationCodeInput.getText().toString())) {
                if (a.checkInputFormat(a.activationCodeInput.getText().toString())) {
                    a.submitCode(a.activationCodeInput.getText().toString());
                }
            }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
