/*
 * Runs the NFC read screen end to end under Robolectric, with a shadow IsoDep that forwards each
 * command to the chip held in ChipIsoDep.chip. Each read does the following in order: enable the
 * NFC feature, register a tracker that records event names, build ReadIDActivity with the access
 * key, wait for reader mode, turn chip authentication on, then dispatch a mock tag and wait for a
 * new finished event. Tests then check the stored NFCResult, the recorded errors, the event order
 * and the retry dialog. The server test also checks the session stored by a local document server.
 */
package app.nfc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;

import com.pelmelin.core.ReadID;
import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.configuration.NFCConfiguration;
import com.pelmelin.core.events.ReadIDEvent;
import com.pelmelin.core.events.ReadIDTracker;
import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.results.CANNFCAccessKey;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.core.results.EDLNFCAccessKey;
import com.pelmelin.core.results.ICAONFCAccessKey;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.nfc.results.NFCResult;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import app.allavo.session.RemoteSessionTest;
import app.nfc.reader.chip.StandInChip;
import app.nfc.reader.chip.StandInDocument;
import eu.quamera.passportreader.R;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * The NFC read screen turns on reader mode, and a passport chip presented to it is read with
 * BAC through NfcReader and NfcDocumentReadSession: DG1, DG2, DG11, DG12, DG14 and DG15 into the
 * document content, verification (with chip authentication) and the result screen; a wrong
 * document number fails BAC, and the screen offers to try again or cancel. A driving licence
 * read with BAP (DG1 fields and categories, DG5 signature image, DG11). In server mode the read's
 * session is committed to the document server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcReaderTest.ChipIsoDep.class)
public class NfcReaderTest {

    /** The host's part: IsoDep's transceive reaches the stand-in chip. */
    @Implements(IsoDep.class)
    public static class ChipIsoDep extends ShadowIsoDep {
        /**
         * Static because Robolectric creates the shadow itself. A test must set it before a tag is
         * dispatched.
         */
        public static StandInChip chip;

        @Override
        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            // Each command the reader sends through IsoDep goes to the chip object, and the chip's
            // reply becomes the card's response.
            return chip.transceive(data);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A synchronized list, because the tracker may add events on another thread while idleUntil
     * polls the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Stays null unless a test sets it, in which case the intent is built with no MRZ
     * configuration.
     */
    private MRZConfiguration mrzConfiguration;
    private final Configuration configuration = new Configuration();

    @After
    public void clear() {
        ReadID.clearAllData();
    }

    /**
     * The chip always holds NL1234567, 850203 and 300405, and only the key's document number
     * varies. Any other number therefore gives a BAC key the chip refuses.
     */
    private ReadIDActivity readChip(String documentNumber) throws Exception {
        StandInDocument passport = StandInDocument.passport("NL1234567", "850203", "300405");
        return readChip(passport.icaoChip("NL1234567", "850203", "300405"),
                new ICAONFCAccessKey(documentNumber, "850203", "300405", DocumentType.PASSPORT));
    }

    private ReadIDActivity readChip(StandInChip chip, NFCAccessKey accessKey) throws Exception {
        // The chip is set before the activity is built and before a tag is dispatched.
        ChipIsoDep.chip = chip;
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);

        // The tracker is set on the shared configuration before createIntent, so the activity
        // reports events to it.
        configuration.setReadIDTracker(new ReadIDTracker() {
            @Override
            public void trackEvent(ReadIDEvent event) {
                events.add(event.getName());
            }
        });
        NFCConfiguration nfcConfiguration = new NFCConfiguration().setNFCAccessKey(accessKey);
        ReadIDActivity activity = Robolectric.buildActivity(ReadIDActivity.class,
                ReadID.createIntent(context, configuration, mrzConfiguration, nfcConfiguration)).setup().get();
        // Reader mode starts once the screen has its session (from the document server in server mode).
        idleUntil(200, () -> ReflectionHelpers.getField(shadowOf(NfcAdapter.getDefaultAdapter(context)), "readerCallback") != null);
        // Chip authentication is off in the read screen's default settings; on for this read.
        ((NfcReader.ReadIdCallback) ReflectionHelpers.getField(shadowOf(NfcAdapter.getDefaultAdapter(context)), "readerCallback"))
                .settings.settings.config.setEACCAEnabled(true);
        presentChip();
        return activity;
    }

    private void presentChip() throws Exception {
        // Counts earlier finished events so that a second read, after a retry, is detected by the
        // count going up rather than by an old event.
        int finished = Collections.frequency(events, "nfc_read_process_finished");
        // A mock tag with a fixed id, one tech entry and empty extras. It is handed to the reader
        // callback as if a card were tapped.
        shadowOf(NfcAdapter.getDefaultAdapter(context)).dispatchTagDiscovered(
                Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3}, new Bundle[] {new Bundle()}, 0L));
        // Waits up to 300 tries, about 15 seconds, for this read's finished event.
        idleUntil(300, () -> Collections.frequency(events, "nfc_read_process_finished") > finished);
    }

    /** Runs the main looper every 50 ms, at most tries times, until done. */
    public static void idleUntil(int tries, BooleanSupplier done) throws InterruptedException {
        // done is checked before each sleep, so the loop returns at once if it is already true.
        // Running out of tries does not fail; the asserts that follow do.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void passportChipIsReadWithBac() throws Exception {
        // The key matches the chip, so BAC succeeds.
        readChip("NL1234567");

        NFCResult result = ReadID.getResult(NFCResult.class, null);
        assertNotNull(result);
        ReadIDSession session = result.getReadIDSession();
        DocumentContent content = session.getDocumentContent();
        assertEquals("NL1234567", content.getDocumentNumber());
        assertEquals("ERIKSSON", content.getPrimaryIdentifier());
        assertTrue(session.getNFCSession().getAccessControlStatus().isBACSucceeded());
        assertEquals("123456789", content.getPersonalNumber());
        assertEquals(1, content.getFaceImages().size());
        VerificationStatus verification = session.getNFCSession().getVerificationStatus();
        assertTrue(verification.isHTSucceeded() && verification.isDSSucceeded() && verification.isAASucceeded());
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, verification.getEACCA());
        // Checks the event order from the first tag found to the end. screen_presented is filtered
        // out because screens are reported in between the read steps.
        assertEquals(Arrays.asList("nfc_tag_found", "nfc_read_process_started", "nfc_verification_process_started",
                "nfc_verification_process_finished", "nfc_read_process_finished", "nfc_finished", "nfc_result_started"), events.subList(events.indexOf("nfc_tag_found"), events.size()).stream()
                .filter(name -> !name.equals("screen_presented")).collect(Collectors.toList()));
    }

    @Test
    public void serverSessionIsCommittedToTheDocumentServer() throws Exception {
        RemoteSessionTest.startServer();
        try {
            // Turns pinning off and points the base URL at the local server, so the read's session
            // is committed there.
            configuration.setPinningEnabled(false).setBaseUrl(RemoteSessionTest.server.baseUrl()).setAccessKey("test-key");
            readChip("NL1234567");
            // Waits for nfc_finished, since the commit to the server may complete after the read
            // itself has finished.
            idleUntil(200, () -> events.contains("nfc_finished"));

            String sessionId = ReadID.getResult(NFCResult.class, null).getReadIDSession().getSessionId();
            JsonObject stored = RemoteSessionTest.server.sessions.get(sessionId);
            // The stored session is JSON, and its BAC verdict is stored under accessControlStatus.
            assertEquals("PRESENT_SUCCEEDED", stored.getAsJsonObject("nfcSession").getAsJsonObject("accessControlStatus").get("BAC").getAsString());
            assertTrue(events.contains("nfc_result_started"));
        } finally {
            // Stops the server even when an assert fails.
            RemoteSessionTest.stopServer();
        }
    }

    @Test
    public void wrongDocumentNumberIsRefusedThenRetryOrCancel() throws Exception {
        // The key's number does not match the chip, so BAC fails.
        ReadIDActivity activity = readChip("NL7654321");

        // After the failure there is no result, an access control error is recorded, and reader
        // mode is off.
        assertNull(ReadID.getResult(NFCResult.class, null));
        assertTrue(ReadIDData.getErrors().containsKey(ErrorCode.NFC_ACCESS_CONTROL_ERROR));
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(context));
        assertFalse(adapter.isInReaderMode());
        BaseFragment screen = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        // The positive button tries again: it clears the errors and turns reader mode back on.
        screen.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReadIDData.getErrors().isEmpty());
        assertTrue(adapter.isInReaderMode());

        // The second tap fails again with the same key and shows the dialog again; the negative
        // button then cancels.
        presentChip();
        screen.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedMrzIsEnteredAgain() throws Exception {
        // With manual input on, the positive button leads to the NFC manual entry screen instead
        // of reading again.
        mrzConfiguration = new MRZConfiguration();
        mrzConfiguration.setManualInputEnabled(true);
        ReadIDActivity activity = readChip("NL7654321");
        BaseFragment screen = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        screen.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof app.nfc.result.MrzManualInputFragment);
    }

    @Test
    public void idCardChipIsReadWithPace() throws Exception {
        // This chip is built from the same passport data but is read with PACE, using a CAN of
        // 123456 as the key.
        readChip(StandInDocument.passport("NL1234567", "850203", "300405").paceChip("123456"),
                new CANNFCAccessKey("123456", DocumentType.ID_CARD));

        ReadIDSession session = ReadID.getResult(NFCResult.class, null).getReadIDSession();
        assertTrue(session.getNFCSession().getAccessControlStatus().isPACESucceeded());
        assertEquals("NL1234567", session.getDocumentContent().getDocumentNumber());
    }

    @Test
    public void drivingLicenceChipIsReadWithBap() throws Exception {
        String mrz = "D1NLD1234567890AB12CD34EF56G8";
        // For a driving licence the access key is the MRZ string itself, and the chip is read with
        // BAP.
        readChip(StandInDocument.drivingLicence("5123456789").edlChip(mrz), new EDLNFCAccessKey(mrz));

        EDLDocumentContent content = (EDLDocumentContent) ReadID.getResult(NFCResult.class, null).getReadIDSession().getDocumentContent();
        assertEquals("DE BRUIJN", content.getPrimaryIdentifier());
        assertEquals("5123456789", content.getDocumentNumber());
        assertEquals("B", content.getCategories().get(0).getDrivingCategory());
        assertEquals("999999990", content.getPersonalNumber());
        assertEquals("UTRECHT", content.getPlaceOfBirth());
        assertEquals(1, content.getSignatureImages().size());
    }
}
