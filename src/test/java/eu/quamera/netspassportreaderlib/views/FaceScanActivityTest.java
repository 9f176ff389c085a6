/*
 * Tests FaceScanActivity and its face SDK setup, which are read from a session record in
 * EncryptedPrefs, with a local HttpServer as the facemap endpoint. setUp starts the server, which
 * keeps each posted body in posted and answers with a fixed pass JSON. It also resets the SDK's
 * static status and grants the camera. open writes the record with or without the public and
 * device keys and then builds the activity. The tests cover SDK setup and theme, the case without
 * keys, a whole scan from a frame source image through the session activity to the server and
 * back, and the dialog shown for each fail code.
 */
package eu.quamera.netspassportreaderlib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvolia.sdk.JalvoLiaCancelButtonCustomization;
import com.jalvolia.sdk.JalvoLiaSDK;
import com.jalvolia.sdk.JalvoLiaSDKStatus;
import com.jalvolia.sdk.JalvoLiaSessionActivityImpl;
import com.jalvolia.sdk.PreEnrollFragment;
import com.jalvolia.sdk.ZoomCamera;
import com.sun.net.httpserver.HttpServer;

import app.core.EncryptedPrefs;
import app.reader.face.liveness.session.processing.flow.core.FaceScanResultData;
import app.theme.jalvolia.JalvoLiaThemes;

import eu.quamera.passportreader.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import liveness.FaceMapSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.keystore.AndroidKeyStoreProvider;

/**
 * The face SDK set up from the session record (themed by AppUtils) and the face step through
 * FaceScanActivity: the scan button, the face session, and each answer of the facemap endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceScanActivityTest {
    private HttpServer server;
    private final String answer = "{\"response-type\":\"pass\"}";
    /**
     * Written on the server's handler thread when a body arrives, and read by the test once the
     * session activity has finished.
     */
    private String posted;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; open reads it back through getAddress to
        // build the endpoint URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads the whole body, then sends the status with the exact reply length
        // before writing, as HttpExchange requires; closing the response stream ends the exchange.
        server.createContext("/facemap", exchange -> {
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        AndroidKeyStoreProvider.install();
        // The SDK status is static, so it is reset here and each test starts uninitialized
        // whatever the previous test did.
        JalvoLiaSDK.status = JalvoLiaSDKStatus.NEVER_INITIALIZED;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // frameSource is static as well; clearing it keeps the image out of later tests.
        ZoomCamera.frameSource = null;
    }

    private static void storeSessionRecord(String facemapKeys) throws Exception {
        JSONObject facemap = new JSONObject(facemapKeys);
        // The record holds response-type, a tid and a nested idp-facemap object with the facemap
        // settings.
        JSONObject record = new JSONObject().put("response-type", "pass").put("tid", "t-1").put("idp-facemap", facemap);
        // commit writes at once, so the activity built next finds the record on create.
        new EncryptedPrefs(RuntimeEnvironment.getApplication()).editor.putString("SESSION_RECORD", record.toString()).commit();
    }

    private FaceScanActivity open(boolean withKeys) throws Exception {
        String endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/facemap";
        // With keys, the record has the endpoint, public key, device key and token; without them,
        // only the endpoint and token.
        storeSessionRecord(withKeys
                ? "{\"facemap-endpoint\":\"" + endpoint + "\",\"facemap-public-key\":\"pk\",\"facemap-device-key\":\"dk\",\"facemap-token\":\"tok\"}"
                : "{\"facemap-endpoint\":\"" + endpoint + "\",\"facemap-token\":\"tok\"}");
        FaceScanActivity activity = Robolectric.buildActivity(FaceScanActivity.class).setup().get();
        // Idling runs work that the activity posted during setup before the tests make their
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The message of the last dialog still showing (a finished progress dialog is not). */
    private static String latestDialogMessage() {
        // Walks every dialog shown so far and keeps the message of the last one still showing; it
        // returns null when none is showing.
        String message = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
        }
        return message;
    }

    @Test
    public void faceSdkIsSetUpWithTheSessionKeysAndTheTheme() throws Exception {
        FaceScanActivity activity = open(true);

        assertTrue(activity.initialized);
        assertEquals(JalvoLiaSDKStatus.INITIALIZED, JalvoLiaSDK.status);
        // The device key comes from facemap-device-key in the record, here dk.
        assertEquals("dk", JalvoLiaSDK.deviceKeyIdentifier);
        // The SDK holds the very object from the themes, not a copy, so its cancel button and
        // images come from that customization.
        assertSame(JalvoLiaThemes.currentCustomization, JalvoLiaSDK.config);
        assertEquals(JalvoLiaCancelButtonCustomization.ButtonLocation.TOP_RIGHT, JalvoLiaSDK.config.cancelButtonCustomization.buttonLocation);
        assertEquals(R.drawable.ntdr_facescan_cancel_icon, JalvoLiaSDK.config.cancelButtonCustomization.customImage);
        assertNull(JalvoLiaSDK.lowLightCustomization);
        // Setup leaves no progress dialog behind.
        assertNull(activity.progressDialog.progressDialog);
    }

    @Test
    public void withoutKeysTheSdkIsNotSetUpAndTheButtonStaysOff() throws Exception {
        FaceScanActivity activity = open(false);
        // Clicking with the SDK not set up starts no session, and the button stays disabled.
        activity.faceScanButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.initialized);
        assertEquals(JalvoLiaSDKStatus.NEVER_INITIALIZED, JalvoLiaSDK.status);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.faceScanButton.isEnabled());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void faceScanPassesAndTheActivityReturnsFaceScanResult() throws Exception {
        // Camera frames come from this 64 by 64 bitmap in one skin tone with a single black pixel.
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(230, 190, 160));
        image.setPixel(30, 30, Color.BLACK);
        ZoomCamera.frameSource = image;
        FaceScanActivity activity = open(true);
        activity.faceScanButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The button starts the face session under FaceMapSession.REQUEST_CODE and keeps that
        // session object in faceScanResult for onActivityResult.
        assertEquals(FaceMapSession.REQUEST_CODE, started.requestCode);
        assertTrue(activity.faceScanResult instanceof FaceMapSession);

        JalvoLiaSessionActivityImpl session = Robolectric.buildActivity(JalvoLiaSessionActivityImpl.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout.LayoutParams cancel = (RelativeLayout.LayoutParams) session.findViewById(R.id.jalvoliaCancel).getLayoutParams();
        // The cancel button is aligned right in the session layout, which matches the TOP_RIGHT
        // location in the SDK config.
        assertEquals(RelativeLayout.TRUE, cancel.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        ((PreEnrollFragment) session.getFragmentManager().findFragmentByTag("PreEnroll")).readyButton.performClick();
        // Polls for up to 400 rounds, each moving the looper 100 ms and sleeping 10 ms of real
        // time, so work on other threads such as the HTTP post can finish.
        for (int i = 0; i < 400 && !session.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(session.isFinishing());
        // The posted body carries the record's token and device key and a non-empty faceMap.
        JSONObject post = new JSONObject(posted);
        assertEquals("tok", post.getString("token"));
        assertEquals("dk", post.getString("deviceKey"));
        assertFalse(post.getString("faceMap").isEmpty());
        // The session's result is handed back by hand, since Robolectric does not pass it back on
        // its own.
        shadowOf(activity).receiveResult(started.intent, shadowOf(session).getResultCode(), shadowOf(session).getResultIntent());

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The step returns the server's answer as a map under FACE_SCAN_RESULT, with response-code
        // SUCCESS added.
        Map<String, String> result = (Map<String, String>) shadowOf(activity).getResultIntent().getSerializableExtra("FACE_SCAN_RESULT");
        assertEquals("pass", result.get("response-type"));
        assertEquals("SUCCESS", result.get("response-code"));
    }

    /** Each answer of a face scan that came back: its dialog, or none for a cancel. */
    @Test
    public void eachFailCodeShowsItsDialog() throws Exception {
        FaceScanActivity activity = open(true);
        // For each of these codes, the dialog message equals the code itself, and the scan button
        // is enabled again for another try.
        String[] shown = {"STATUS_BAD_FACEMAP", "STATUS_BAD_PROTOCOL", "STATUS_INVALID_DEVICE_REQUEST",
                "STATUS_INVALID_DEVICE_CODE", "STATUS_INVALID_SESSION", "NETWORK_ERROR", "STATUS_AUTH_FAILED"};
        for (String code : shown) {
            // Reset before each code, so latestDialogMessage sees only the dialog for this code.
            ShadowDialog.reset();
            FaceScanResultData data = new FaceScanResultData();
            data.responseJson = new JSONObject().put("response-type", "fail").put("response-code", code);
            activity.faceScanResult = data;
            // onActivityResult reads the outcome from faceScanResult, set just before, and not
            // from the empty intent.
            activity.onActivityResult(FaceMapSession.REQUEST_CODE, Activity.RESULT_OK, new Intent());
            assertEquals(code, latestDialogMessage());
            assertTrue(activity.faceScanButton.isEnabled());
        }

        ShadowDialog.reset();
        FaceScanResultData canceled = new FaceScanResultData();
        canceled.responseJson = new JSONObject().put("response-type", "fail").put("response-code", "CANCELED");
        activity.faceScanResult = canceled;
        activity.onActivityResult(FaceMapSession.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        // A canceled scan shows no dialog.
        assertNull(latestDialogMessage());

        String unknownError = activity.getString(R.string.ntdr_facescan_unknown_error);
        FaceScanResultData noAnswer = new FaceScanResultData();
        // With no response JSON, only a message, the unknown-error text is shown, not the message
        // itself.
        noAnswer.message = "LOCKED_OUT";
        activity.faceScanResult = noAnswer;
        activity.onActivityResult(FaceMapSession.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        assertEquals(unknownError, latestDialogMessage());

        ShadowDialog.reset();
        FaceScanResultData unknownCode = new FaceScanResultData();
        unknownCode.responseJson = new JSONObject().put("response-type", "fail").put("response-code", "NO_SUCH_CODE");
        activity.faceScanResult = unknownCode;
        activity.onActivityResult(FaceMapSession.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        // A code outside the known set also falls back to the unknown-error text, and no fail case
        // ends the activity.
        assertEquals(unknownError, latestDialogMessage());
        assertFalse(activity.isFinishing());
    }
}
