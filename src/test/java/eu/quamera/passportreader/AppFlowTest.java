/*
 * Runs the app's screens end to end under Robolectric: the splash hands a deep link's code to the
 * privacy screen, the menu switches language by restarting that screen, and a whole session runs
 * through VerificationService and the RemoteSessionTest server. In the session test the app starts
 * each step for a result, 301 for the document and 401 for the face. The test does each step's
 * network work itself by posting to the endpoints in the session record, then hands back a pass.
 * The service moves from wait-for-biodata to wait-for-facemap to verify-complete. awaitStarted and
 * awaitVisible poll the main looper, because the answers come on worker threads.
 */
package eu.quamera.passportreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.allavo.session.RemoteSessionTest;
import app.core.EncryptedPrefs;
import app.idp.model.SessionResponse;
import app.nfc.reader.chip.StandInDocument;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import standin.keystore.AndroidKeyStoreProvider;
import standin.verification.VerificationService;

/**
 * Splash to privacy screen, the language menu, a whole session with the stand-in verification
 * service through to its outcome, and app-link mode resuming after success.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    private VerificationService service;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        RemoteSessionTest.startServer();
        service = new VerificationService(0, RemoteSessionTest.server.baseUrl(), RemoteSessionTest.server.accessKey);
        // The join URL is given to the app through a system property, which tearDown clears again.
        System.setProperty("ntdr.join.url", service.joinUrl());
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
        RemoteSessionTest.stopServer();
        System.clearProperty("ntdr.join.url");
    }

    @Test
    public void splashOpensPrivacyScreenWithDeepLinkCode() {
        // The link carries the init code and the locale as query parameters.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://quamera.eu/?ntdr-init-code=12345678&locale=no_NB"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Nothing starts before the splash delay; once 1000 ms of looper time have passed, the
        // privacy screen is started and the splash finishes.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserPrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        UserPrivacyPolicyActivity privacy = Robolectric.buildActivity(UserPrivacyPolicyActivity.class, next).setup().get();
        // The privacy screen takes the code from the link, turns on app-link mode and shows its
        // button in the link's locale.
        assertEquals("12345678", privacy.initCode);
        assertTrue(privacy.appLinkEnabled);
        assertEquals(View.VISIBLE, privacy.privacyPolicyButton.getVisibility());
        assertEquals("Godta og fortsett", privacy.privacyPolicyButton.getText().toString());
    }

    @Test
    public void languageMenuRestartsPrivacyScreenInNorwegian() {
        UserPrivacyPolicyActivity privacy = Robolectric.buildActivity(UserPrivacyPolicyActivity.class).setup().get();
        // The menu item restarts the screen through a new intent, so the text is checked on the
        // screen built from that intent.
        shadowOf(privacy).clickMenuItem(R.id.menu_item_nb);

        Intent restart = shadowOf(privacy).getNextStartedActivity();
        assertEquals(UserPrivacyPolicyActivity.class.getName(), restart.getComponent().getClassName());
        UserPrivacyPolicyActivity again = Robolectric.buildActivity(UserPrivacyPolicyActivity.class, restart).setup().get();
        assertEquals("Godta og fortsett", again.privacyPolicyButton.getText().toString());

        shadowOf(again).clickMenuItem(R.id.menu_item_en);
        UserPrivacyPolicyActivity english = Robolectric.buildActivity(UserPrivacyPolicyActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("Accept and continue", english.privacyPolicyButton.getText().toString());
    }

    @Test
    public void sessionThroughTheServiceEndsVerified() throws Exception {
        // The same extras the splash passes on: the issued code, with app-link mode on.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UserPrivacyPolicyActivity.class)
                .putExtra("ntdr-init-code", service.issueCode()).putExtra("isAppLinkEnabled", true);
        UserPrivacyPolicyActivity privacy = Robolectric.buildActivity(UserPrivacyPolicyActivity.class, start).setup().get();

        privacy.privacyPolicyButton.performClick();
        Intent document = awaitStarted(privacy, 301);
        assertEquals("eu.quamera.netspassportreaderlib.views.DocumentScanActivity", document.getComponent().getClassName());

        // The session record the join kept is what the document and face steps read.
        SessionResponse session = new Gson().fromJson(new EncryptedPrefs(privacy).getString("SESSION_RECORD"), SessionResponse.class);
        // Right after the join, the service waits for the document data of this tid.
        assertEquals("wait-for-biodata", service.state(session.tid));

        // The document server holds the chip read the service looks up.
        String dg1 = Base64.getEncoder().encodeToString(StandInDocument.passport("L898902C3", "740812", "391231").dataGroups.get(1));
        // The server's session doc-1 holds a chip read with the passport's data group 1 in Base64,
        // which the service fetches when the biodata post names it.
        RemoteSessionTest.server.sessions.put("doc-1", JsonParser.parseString("{\"nfcSession\":{\"data\":[{\"fid\":257,\"data\":\"" + dg1 + "\"}]}}").getAsJsonObject());
        // opaqueId ties the document session to the tid; after this post, the step's pass result
        // moves the app on to the face step.
        post(session.biodataConfig.biodataEndpoint, "{\"sessionId\":\"doc-1\",\"opaqueId\":\"" + session.tid + "\"}");
        shadowOf(privacy).receiveResult(document, Activity.RESULT_OK, result("DOCUMENT_SCAN_RESULT"));
        Intent face = awaitStarted(privacy, 401);
        assertEquals("eu.quamera.netspassportreaderlib.views.FaceScanActivity", face.getComponent().getClassName());
        assertEquals("wait-for-facemap", service.state(session.tid));

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 black JPEG, sent in Base64 as the faceMap.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        post(session.facemapConfig.facemapEndpoint, "{\"token\":\"" + session.facemapConfig.facemapToken
                + "\",\"deviceKey\":\"" + session.facemapConfig.facemapDeviceKey + "\",\"faceMap\":\""
                + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}");
        shadowOf(privacy).receiveResult(face, Activity.RESULT_OK, result("FACE_SCAN_RESULT"));
        // The outcome appears once the worker thread's answer reaches the main looper.
        awaitVisible(privacy);

        assertEquals("verify-complete", service.state(session.tid));
        assertEquals(privacy.getString(R.string.authentication_success), privacy.resultText.getText().toString());
        // App-link mode hands the session back to the host and closes.
        assertTrue(privacy.isFinishing());
        // The session is handed back to the host off the main thread, so this waits up to 500
        // rounds of 10 ms for the service to record it.
        for (int i = 0; i < 500 && !service.resumed(session.tid); i++) {
            Thread.sleep(10);
        }
        assertTrue(service.resumed(session.tid));
    }

    @Test
    public void unknownCodeAndSkippedStepsFail() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UserPrivacyPolicyActivity.class)
                .putExtra("ntdr-init-code", "99999999");
        UserPrivacyPolicyActivity privacy = Robolectric.buildActivity(UserPrivacyPolicyActivity.class, start).setup().get();
        privacy.privacyPolicyButton.performClick();
        awaitVisible(privacy);
        assertEquals(privacy.getString(R.string.authentication_failed), privacy.resultText.getText().toString());

        // A document step reported as passed that the service never got does not reach the face step.
        privacy.initCode = service.issueCode();
        privacy.resultLayout.setVisibility(View.GONE);
        privacy.privacyPolicyButton.performClick();
        Intent document = awaitStarted(privacy, 301);
        // The pass is reported without a biodata post, so the service never had the document and
        // the session fails.
        shadowOf(privacy).receiveResult(document, Activity.RESULT_OK, result("DOCUMENT_SCAN_RESULT"));
        awaitVisible(privacy);
        assertEquals(privacy.getString(R.string.authentication_failed), privacy.resultText.getText().toString());

        // A canceled step shows the cancelled text at once, without any wait.
        shadowOf(privacy).receiveResult(document, Activity.RESULT_CANCELED, null);
        assertEquals(privacy.getString(R.string.authentication_cancelled), privacy.resultText.getText().toString());
    }

    private static Intent result(String key) {
        // The same pass map that a finished document or face step returns.
        HashMap<String, String> map = new HashMap<>();
        map.put("response-type", "pass");
        map.put("response-code", "SUCCESS");
        return new Intent().putExtra(key, map);
    }

    private static void post(String url, String json) throws Exception {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // The call runs synchronously, and its response is closed to release the connection.
        new OkHttpClient().newCall(request).execute().close();
    }

    /** Runs the main looper until the worker thread's answer has started the next screen. */
    private static Intent awaitStarted(Activity activity, int requestCode) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds of real time; the first
        // screen started must carry the expected request code.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) {
                assertEquals(requestCode, next.requestCode);
                return next.intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started");
    }

    private static void awaitVisible(UserPrivacyPolicyActivity activity) throws InterruptedException {
        for (int i = 0; i < 500 && activity.resultLayout.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Asserted again after the loop, so a wait that runs out fails here.
        assertEquals(View.VISIBLE, activity.resultLayout.getVisibility());
    }
}
