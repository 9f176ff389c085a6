/*
 * Drives the MRZ flow through its manual-entry screen under Robolectric. The test grants camera
 * permission, reaches the scan screen, taps the manual input icon, types the fields and taps next.
 * It then reads the stored result to check two things: dates typed in DDMMYY order come back in
 * the access key as YYMMDD, and a lowercase country comes back uppercase.
 */
package app.mrz.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadID;
import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.DateFormat;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.configuration.MRZResultMode;
import com.pelmelin.core.results.ICAONFCAccessKey;
import com.pelmelin.mrz.results.MRZResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.quamera.passportreader.R;

/** MRZ manual input: from the scan screen, typed data becomes the chip key and the MRZ result. */
@RunWith(RobolectricTestRunner.class)
public class MrzManualInputFragmentTest {

    @After
    public void clear() {
        // Clears the global ReadID data after each test so that one test's result or errors are
        // never seen by the next.
        ReadID.clearAllData();
    }

    /**
     * Sets the text straight on the view found by id. It throws ClassCastException if that id
     * isn't an EditText.
     */
    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    @Test
    public void typedDataBecomesTheAccessKeyAndTheResult() {
        // Camera permission is granted before the activity is built, because the first screen the
        // test expects is the camera scan screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Instructions are off so the first settled fragment is the scan screen. DDMMYY means
        // "120874" is read as 12 August 1974, which is asserted below as "740812".
        Configuration configuration = new Configuration().setShowInstructionsEnabled(false).setDateFormat(DateFormat.DDMMYY);
        // Only passports are shown and allowed, and manual input is on. Result mode NONE means no
        // MRZ result screen follows the entry.
        MRZConfiguration mrzConfiguration = new MRZConfiguration()
                .setShownDocumentTypeButtons(DocumentType.PASSPORT)
                .setAllowedDocumentTypes(DocumentType.PASSPORT)
                .setManualInputEnabled(true)
                .setMRZResultMode(MRZResultMode.NONE);
        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class,
                ReadID.createIntent(RuntimeEnvironment.getApplication(), configuration, mrzConfiguration)).setup().get();

        Fragment scan = MRZScanFragmentTest.settle(activity);
        assertTrue(scan instanceof MRZScanFragment);
        // Tapping the manual input icon replaces the scan screen with the manual entry fragment.
        scan.getView().findViewById(R.id.ivManualInput).performClick();

        Fragment manualInput = MRZScanFragmentTest.settle(activity);
        assertTrue(manualInput instanceof MrzManualInputFragment);
        View view = manualInput.getView();
        View next = view.findViewById(R.id.btnPrimary);
        type(view, R.id.etDocumentNumber, "L898902C3");
        type(view, R.id.etDateOfBirth, "120874");
        // Only the document number and birth date are filled at this point, so next must still be
        // disabled.
        assertTrue(!next.isEnabled());
        // "150412" read as DDMMYY is 15 April 2012, which comes back as "120415" in the key.
        type(view, R.id.etDateOfExpiry, "150412");
        // The country is typed in lowercase on purpose; the document info must hold it as "UTO".
        type(view, R.id.etIssuingCountry, "uto");
        next.performClick();
        MRZScanFragmentTest.settle(activity);

        // Result mode NONE without NFC: the MRZ step ends here.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MRZResult result = ReadID.getResult(MRZResult.class, null);
        ICAONFCAccessKey key = (ICAONFCAccessKey) result.getNfcAccessKey();
        assertEquals("L898902C3", key.getDocumentNumber());
        assertEquals("740812", key.getDateOfBirth());
        assertEquals("120415", key.getDateOfExpiry());
        assertEquals(DocumentType.PASSPORT, key.getDocumentType());
        assertEquals("UTO", result.getDocumentInfo().getIssuingCountry());
        // The document code comes out as "P" even though the user only chose the passport type and
        // typed no code.
        assertEquals("P", result.getDocumentInfo().getDocumentCode());
    }
}
