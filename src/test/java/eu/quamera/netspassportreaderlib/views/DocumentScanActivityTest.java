/*
 * Runs DocumentScanActivity end to end under Robolectric against a VerificationService that works
 * with the RemoteSessionTest server. setUp joins a session through NtdrSDK with an issued code
 * before the activity is built, so the step starts with a live session. readDocument picks the
 * passport, fills in the MRZ screen (request 104) by hand, then presents a mock tag to the NFC
 * screen (request 105), where the ChipIsoDep shadow answers from a StandInDocument chip. Each
 * child result is passed back to the step. tearDown stops the service and server and clears the
 * join URL property and ReadID data.
 */
package eu.quamera.netspassportreaderlib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.allavo.session.RemoteSessionTest;
import app.mrz.fragments.MRZScanFragmentTest;
import app.nfc.reader.NfcReaderTest;
import app.nfc.reader.chip.StandInDocument;
import app.nfc.result.NfcResultFragment2;

import com.pelmelin.core.ReadID;
import com.pelmelin.core.activities.ReadIDActivity;

import eu.quamera.passportreader.R;

import java.util.HashMap;

import nets.passportreader.NtdrSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.keystore.AndroidKeyStoreProvider;
import standin.verification.VerificationService;

/**
 * The document step as a user runs it: the scan button, the MRZ typed in by hand, the chip
 * read against the document server, and the service's answer to the session it was sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcReaderTest.ChipIsoDep.class)
public class DocumentScanActivityTest {

    private VerificationService service;
    private DocumentScanActivity activity;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        RemoteSessionTest.startServer();
        // The service uses the session server's base URL and access key; its join URL goes into
        // the ntdr.join.url system property, which tearDown clears so later test classes do not
        // inherit it.
        service = new VerificationService(0, RemoteSessionTest.server.baseUrl(), RemoteSessionTest.server.accessKey);
        System.setProperty("ntdr.join.url", service.joinUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Declaring NFC hardware lets NfcAdapter.getDefaultAdapter in readDocument return an
        // adapter under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The join must answer pass, or the document step would have no session to report to.
        assertEquals("pass", NtdrSDK.load("MERCHANT", NtdrSDK.VERSION, RuntimeEnvironment.getApplication())
                .join(service.issueCode(), new HashMap<String, String>()).get("response-type"));
        activity = Robolectric.buildActivity(DocumentScanActivity.class).setup().get();
        // Clears the dialogs recorded during setup, so the expiry test's count of two covers only
        // the dialogs shown while reading.
        ShadowDialog.reset();
    }

    @After
    public void tearDown() throws Exception {
        ReadID.clearAllData();
        service.stop();
        RemoteSessionTest.stopServer();
        System.clearProperty("ntdr.join.url");
    }

    @Test
    public void typedDocumentIsReadAndThePassEndsTheStep() throws Exception {
        // A later expiry date than the refused case; the service accepts the read and the step
        // ends with its answer.
        readDocument("300405");
        NfcReaderTest.idleUntil(300, () -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The step returns the service's answer as a map under DOCUMENT_SCAN_RESULT.
        HashMap<?, ?> result = (HashMap<?, ?>) shadowOf(activity).getResultIntent().getSerializableExtra("DOCUMENT_SCAN_RESULT");
        assertEquals("pass", result.get("response-type"));
    }

    @Test
    public void expiredDocumentIsRefusedWithItsDialog() throws Exception {
        // An earlier expiry date, which the service refuses.
        readDocument("200405");
        // the loading dialog, then the answer's
        NfcReaderTest.idleUntil(300, () -> ShadowDialog.getShownDialogs().size() == 2);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The refusal is shown as the expiry error text and the activity stays open, so the user
        // can try again.
        assertEquals(activity.getString(R.string.status_bad_biodata_expire_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeEnding() {
        // Back press does not end the step at once; it asks through a dialog with the terminate
        // text first.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ntdr_alert_dialog_subtitle_terminate_process), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    /** Passport chosen, MRZ typed by hand, the passport's chip presented; its result goes back to the step. */
    private void readDocument(String dateOfExpiry) throws Exception {
        // The chip is built from the same number, birth date and expiry that are typed in below,
        // so the MRZ key matches the chip; the shadow reads it from the static ChipIsoDep.chip.
        NfcReaderTest.ChipIsoDep.chip = StandInDocument.passport("NL1234567", "850203", dateOfExpiry).icaoChip("NL1234567", "850203", dateOfExpiry);
        activity.documentTypeGroup.check(R.id.radio_passport);
        activity.scanButton.performClick();
        // The scan button turns off once the MRZ screen has been started.
        assertFalse(activity.scanButton.isEnabled());

        ReadIDActivity mrz = start(104);
        // settle is called again after each click so that the view is looked up on the fragment
        // shown after the transition, here the manual input form.
        MRZScanFragmentTest.settle(mrz).getView().findViewById(R.id.ivManualInput).performClick();
        View input = MRZScanFragmentTest.settle(mrz).getView();
        ((EditText) input.findViewById(R.id.etDocumentNumber)).setText("NL1234567");
        ((EditText) input.findViewById(R.id.etDateOfBirth)).setText("850203");
        ((EditText) input.findViewById(R.id.etDateOfExpiry)).setText(dateOfExpiry);
        ((EditText) input.findViewById(R.id.etIssuingCountry)).setText("NLD");
        input.findViewById(R.id.btnPrimary).performClick();
        MRZScanFragmentTest.settle(mrz);
        // Robolectric does not deliver a child activity's result to its starter, so the MRZ
        // screen's code and intent are passed back by hand.
        activity.onActivityResult(104, shadowOf(mrz).getResultCode(), shadowOf(mrz).getResultIntent());

        ReadIDActivity nfc = start(105);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // Waits until the NFC screen has installed its reader callback on the adapter; a tag
        // dispatched before that would reach no listener.
        NfcReaderTest.idleUntil(300, () -> ReflectionHelpers.getField(shadowOf(adapter), "readerCallback") != null);
        // Mock tag with a fixed id, one tech entry and an empty extras bundle; the shadowed IsoDep
        // answers its commands from the chip set above.
        shadowOf(adapter).dispatchTagDiscovered(Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3}, new Bundle[] {new Bundle()}, 0L));
        NfcReaderTest.idleUntil(300, () -> MRZScanFragmentTest.settle(nfc) instanceof NfcResultFragment2);
        // The primary button on the NFC result screen confirms the read and finishes that screen
        // with its result.
        MRZScanFragmentTest.settle(nfc).getView().findViewById(R.id.btnPrimary).performClick();
        MRZScanFragmentTest.settle(nfc);
        activity.onActivityResult(105, shadowOf(nfc).getResultCode(), shadowOf(nfc).getResultIntent());
    }

    private ReadIDActivity start(int requestCode) {
        // Checks that the step started its next screen with the expected request code, and builds
        // that screen from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(ReadIDActivity.class, started.intent).setup().get();
    }
}
