package eu.quamera.netspassportreaderlib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import app.allavo.session.RemoteSessionTest;
import app.nfc.reader.chip.StandInDocument;

import com.google.gson.JsonParser;
import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.nfc.results.NFCResult;

import eu.quamera.passportreader.R;

import java.util.Base64;
import java.util.HashMap;

import nets.passportreader.NtdrSDK;

import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.ConsolidatedMRZContributor;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.ReadIDSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.keystore.AndroidKeyStoreProvider;
import standin.verification.VerificationService;

/**
 * A6: the document step, from the choice of document to the chip data's session going to the
 * service's biodata endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentScanActivityTest {

    private static final String TD3 = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\n"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    private VerificationService service;
    private DocumentScanActivity activity;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        RemoteSessionTest.startServer();
        service = new VerificationService(0, RemoteSessionTest.server.baseUrl(), RemoteSessionTest.server.accessKey);
        System.setProperty("ntdr.join.url", service.joinUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("pass", NtdrSDK.load("MERCHANT", NtdrSDK.VERSION, RuntimeEnvironment.getApplication())
                .join(service.issueCode(), new HashMap<String, String>()).get("response-type"));
        activity = Robolectric.buildActivity(DocumentScanActivity.class).setup().get();
        ShadowDialog.reset();
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
        RemoteSessionTest.stopServer();
        System.clearProperty("ntdr.join.url");
    }

    @Test
    public void chipReadGoesToTheServiceAndPassEndsTheStep() throws Exception {
        activity.documentTypeGroup.check(R.id.radio_id_card);
        activity.scanButton.performClick();
        ShadowActivity.IntentForResult mrz = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(104, mrz.requestCode);
        assertEquals(DocumentType.ID_CARD, activity.mrzConfiguration.getAllowedDocumentTypes().get(0));
        assertFalse(activity.scanButton.isEnabled());

        // A chip session the document server did not name is refused by the service.
        chipRead(null);
        assertDialog(R.string.status_bad_biodata_error);
        assertFalse(activity.isFinishing());

        String dg1 = Base64.getEncoder().encodeToString(StandInDocument.passport("L898902C3", "740812", "391231").dataGroups.get(1));
        RemoteSessionTest.server.sessions.put("document-session-1",
                JsonParser.parseString("{\"nfcSession\":{\"data\":[{\"fid\":257,\"data\":\"" + dg1 + "\"}]}}").getAsJsonObject());
        chipRead("document-session-1");
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        HashMap<?, ?> result = (HashMap<?, ?>) shadowOf(activity).getResultIntent().getSerializableExtra("DOCUMENT_SCAN_RESULT");
        assertEquals("pass", result.get("response-type"));
    }

    @Test
    public void backAsksBeforeEnding() {
        activity.onBackPressed();
        assertDialog(R.string.ntdr_alert_dialog_subtitle_terminate_process);
        assertFalse(activity.isFinishing());
    }

    private void chipRead(String sessionId) throws InterruptedException {
        ReadIDSession session = new ReadIDSession();
        session.setSessionId(sessionId);
        session.setOCRSession(OCRSession.withMRZ(MRZType.TD3, TD3, null));
        ConsolidatedIdentityData data = new ConsolidatedIdentityData();
        ConsolidatedMRZContributor.contributeTo(data, session.getOCRSession());
        session.setConsolidatedIdentityData(data);
        ReadIDData.setResult(new NFCResult(session, null, null));
        int dialogs = ShadowDialog.getShownDialogs().size();

        activity.onActivityResult(105, Activity.RESULT_OK, null);
        for (int i = 0; i < 500 && ShadowDialog.getShownDialogs().size() < dialogs + 2 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private void assertDialog(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
