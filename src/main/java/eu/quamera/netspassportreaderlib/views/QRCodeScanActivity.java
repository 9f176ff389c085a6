/*
 * Collects an activation code, either typed into a numeric field or read from a scanned QR code,
 * and returns it to the calling activity as its result. Typed text goes through
 * ActivationCodeWatcher, which submits once checkInputFormat accepts the text. submitCode then
 * runs validateActivationCode, which shows a dialog for empty, too short or non-numeric input.
 * Scanner results that arrive with IntentIntegrator's request code are parsed in onActivityResult,
 * which takes the code from the JSON field ntdr-init-code. Both paths end in returnScanResult,
 * which packs a map under SCAN_RESULT, sets RESULT_OK and finishes.
 */
package eu.quamera.netspassportreaderlib.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import app.util.AppUtils;
import app.scan.ActivationCodeListener;
import app.scan.BaseScanActivity;
import app.scan.QrScanButtonListener;
import app.ui.dialog.Constants;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import eu.quamera.netspassportreaderlib.widgets.CustomTextInputEditText;
import eu.quamera.passportreader.R;
import eu.quamera.passportreader.utils.ResponseCode;

import java.util.HashMap;

import nets.passportreader.types.AcquisitionObject;

import org.json.JSONObject;

public class QRCodeScanActivity extends BaseScanActivity {

	public static final String TAG = QRCodeScanActivity.class.getName();

	public Context context;
	public CustomTextInputEditText activationCodeInput;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		setContentView (R.layout.activity_scan_qrcode);

		context = QRCodeScanActivity.this;

		LoadingDialog loadingDialog = new LoadingDialog (context);


		activationCodeInput = findViewById (R.id.edtActivationCode);

		Button btnScan = findViewById (R.id.btnScanQRCode);




		btnScan.setOnClickListener (new QrScanButtonListener (this));


		// Shows the soft keyboard only when the field actually took focus; SHOW_IMPLICIT marks the
		// request as not started by the user.
		if (activationCodeInput.requestFocus ()) {
			((InputMethodManager) this.getSystemService (Context.INPUT_METHOD_SERVICE)).showSoftInput (activationCodeInput, InputMethodManager.SHOW_IMPLICIT);
		}

		// There are two routes to submission: this watcher submits on its own once the text is a
		// long enough number, and ActivationCodeListener handles the keyboard's editor action.
		activationCodeInput.addTextChangedListener (new ActivationCodeWatcher());
		activationCodeInput.setOnEditorActionListener (new ActivationCodeListener(this));

		// The return value is ignored here; the watcher calls ensurePrerequisites again and
		// submits only when it returns true.
		ensurePrerequisites(AcquisitionObject.ACTIVATION_CODE);
	}




	/**
	 * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and are left
	 * empty.
	 */
	public class ActivationCodeWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged (CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged (CharSequence s, int start, int before, int count) {

		}

		// submits the code as soon as a complete numeric code has been typed
		@Override
		public void afterTextChanged (Editable s) {
			String code = s.toString ();
			// Clearing the field inside submitCode re-enters this method with an empty string,
			// which checkInputFormat stops at the length check as long as Constants.LIMIT is above
			// zero.
			if (checkInputFormat (code) && ensurePrerequisites (AcquisitionObject.ACTIVATION_CODE)) {
				code = activationCodeInput.getText ().toString ();
				submitCode (code);
			}
		}
	}

	/**
	 * Hides the keyboard, then validates. The field is cleared and refocused in both outcomes, and
	 * only a valid code finishes the activity through returnScanResult.
	 */
	public final void submitCode (String code) {
		View view = this.getCurrentFocus ();
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow (this.getCurrentFocus ().getWindowToken (), 0);
		}
		if (validateActivationCode (code)) {
			activationCodeInput.setText ("");
			activationCodeInput.requestFocus ();
			// Passes type "pass", the code as data, and the name of SUCCESS as the response code.
			returnScanResult ("pass", code, ResponseCode.SUCCESS.name ());
		} else {
			activationCodeInput.setText ("");
			activationCodeInput.requestFocus ();
		}
	}

	/**
	 * Argument order differs from the map order: res is stored under response-data and code under
	 * response-code. So ("pass", "123456", "SUCCESS") yields response-type=pass,
	 * response-code=SUCCESS, response-data=123456. SCAN_RESULT is the extra
	 * UserPrivacyPolicyActivity reads for request code 101.
	 */
	public final void returnScanResult(String type, String res, String code){
		HashMap<String, String> resultMap = new HashMap<>();
		resultMap.put("response-type", type);
		resultMap.put("response-code", code);
		resultMap.put("response-data", res);

		Intent scanResultIntent = new Intent();
		scanResultIntent.putExtra("SCAN_RESULT", resultMap);
		setResult(RESULT_OK, scanResultIntent);
		finish();
	}

	/**
	 * A silent pre-check for auto-submit. It returns false, with no dialog, for text shorter than
	 * Constants.LIMIT or not parseable as a long. On success it clears any error shown on the
	 * field.
	 */
	public final boolean checkInputFormat (String code) {
		if (code.length () < Constants.LIMIT) {
			return false;
		}

		boolean isNumeric = false;
		try {
			// Long.parseLong also accepts a leading '+' or '-' and throws for values outside the
			// long range, so a digit string above 9223372036854775807 counts as non-numeric.
			Long.parseLong (code);
			isNumeric = true;
		} catch (NumberFormatException e) {
		}
		if (!isNumeric) {
			return false;
		}

		activationCodeInput.setError (null);
		return true;
	}

	/**
	 * Runs the same checks as checkInputFormat but tells the user. Empty and non-numeric text get
	 * the enter-code message; text shorter than Constants.LIMIT gets the activation-code message.
	 * Every rejection clears the field, shows the cursor and refocuses it before returning false.
	 */
	public final boolean validateActivationCode (String code) {
		boolean isValid = false;
		if (code.length () == 0) {
			isValid = false;

			DialogUtils.showDialog (
				context,
				getResources ().getString (R.string.sorry),
				getResources ().getString (R.string.ntdr_enter_activation_code_error_msg),
				getResources ().getString (R.string.ok),
				null,
				false,
				false
			);

			activationCodeInput.setText ("");
			activationCodeInput.setCursorVisible (true);
			activationCodeInput.requestFocus ();

			return isValid;
		}

		if (code.length () < Constants.LIMIT) {

			isValid = false;
			DialogUtils.showDialog (
				context,
				getResources ().getString (R.string.sorry),
				getResources ().getString (R.string.ntdr_activation_code_error_msg),
				getResources ().getString (R.string.ok),
				null,
				false,
				false
			);
			activationCodeInput.setText ("");
			activationCodeInput.setCursorVisible (true);
			activationCodeInput.requestFocus ();

			return isValid;
		}
		boolean isNumeric = false;
		try {
			Long.parseLong (code);
			isNumeric = true;
		} catch (NumberFormatException e) {
		}
		if (isNumeric) {
			return true;
		} else {
			isValid = false;

			DialogUtils.showDialog (
				context,
				getResources ().getString (R.string.sorry),
				getResources ().getString (R.string.ntdr_enter_activation_code_error_msg),
				getResources ().getString (R.string.ok),
				null,
				false,
				false
			);

			activationCodeInput.setText ("");
			activationCodeInput.setCursorVisible (true);
			activationCodeInput.requestFocus ();

			return false;
		}
	}


	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent intent){
		super.onActivityResult (requestCode, resultCode, intent);

		IntentResult scanResult = null;

		// result of the barcode scanner activity
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			scanResult = IntentIntegrator.parseActivityResult (requestCode, resultCode, intent);
		}
		// scanResult stays null for any other request code, so those results are ignored here.
		if (scanResult != null) {

			// Null contents means the scan produced no text, for example when the user backed out
			// of the scanner; the activity then stays open and shows no dialog.
			if (scanResult.getContents () != null) {

				try {
					// The QR text must be a JSON object holding ntdr-init-code, e.g.
					// {"ntdr-init-code":"123456"} returns 123456. Plain text or a missing key
					// throws and lands in the catch.
					JSONObject jsonObject = new JSONObject (scanResult.getContents ());
					String ntdrInitCode = jsonObject.getString("ntdr-init-code");

					returnScanResult("pass", ntdrInitCode, ResponseCode.SUCCESS.toString());
				} catch (Exception e) {


					// Unlike typed input, the scanned code never passes through
					// validateActivationCode; a failure only shows a dialog and leaves the
					// activity open for another scan.
					DialogUtils.showDialog (
						context,
						context.getResources().getString(R.string.ntdr_unknown_qr_code_title),
						context.getResources().getString (R.string.ntdr_unknown_qr_code_error_msg),
						context.getResources().getString (R.string.ok),
						null,
						false,
						false
					);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed ();
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Returns true for every item, so each one counts as handled; only the home (up) button
		// acts, by going back.
		int id = item.getItemId ();

		if (id == android.R.id.home) {
			onBackPressed ();
		}
		return true;
	}


	@Override
	public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult (requestCode, permissions, grantResults);
		switch (requestCode) {
			// camera permission request
			case 1: {
				// Android reports PERMISSION_GRANTED as 0, so the camera-not-enabled dialog
				// appears when AppUtils.allZero returns false for the grant results.
				if (!AppUtils.allZero (grantResults)) {
					DialogUtils.showDialog (
						context,
						getResources ().getString (R.string.sorry),
						getResources ().getString (R.string.ntdr_alert_dialog_camera_not_enabled_error_desc),
						getResources ().getString (R.string.ok),
						null,
						false,
						false
					);
				}
				break;
			}

		}
	}


}
