package liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;


import com.jalvolia.sdk.JalvoLiaSDK;
import com.jalvolia.sdk.JalvoLiaSessionActivityImpl;
import com.jalvolia.sdk.PreEnrollFragment;
import com.jalvolia.sdk.ZoomCamera;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A face session over an image in place of the camera that ends before the service answers
 * (cancelled, or with the session's status); nothing reaches the local facemap listener.
 */
@RunWith(RobolectricTestRunner.class)

public class FaceMapSessionTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread with each request body parsed as JSON. Both tests
     * expect it to stay empty.
     */
    private final List<JSONObject> posts = new ArrayList<>();
    private final String answer = "{\"response-type\":\"pass\"}";
    private Activity host;
    private FaceMapSession faceMapSession;
    private JalvoLiaSessionActivityImpl session;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; start reads the real one back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/facemap", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                posts.add(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        JalvoLiaSDK.initialize(app, "device-key", "public-key", success -> { });
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // frameSource is static and would outlive the test, so clearing it stops one test's image
        // from feeding the next.
        ZoomCamera.frameSource = null;
    }

    private static Bitmap face() {
        // A skin-coloured 64 x 64 square with a black band over rows 20 to 27 and columns 16 to
        // 47.
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(230, 190, 160));
        for (int y = 20; y < 28; y++) {
            for (int x = 16; x < 48; x++) {
                image.setPixel(x, y, Color.BLACK);
            }
        }
        return image;
    }

    private void start(Bitmap cameraImage) {
        ZoomCamera.frameSource = cameraImage;
        String endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/facemap";
        faceMapSession = new FaceMapSession(host, "token-1", endpoint, "device-key");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // FaceMapSession must have started an activity for result with request code 1002. The
        // SDK's session activity is then built from that very intent, as the system would do.
        assertEquals(1002, started.requestCode);
        ActivityController<JalvoLiaSessionActivityImpl> controller =
                Robolectric.buildActivity(JalvoLiaSessionActivityImpl.class, started.intent).setup();
        session = controller.get();
        // Runs the work posted during the session's creation before any test presses a button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressReady(String tag) {
        ((PreEnrollFragment) session.getFragmentManager().findFragmentByTag(tag)).readyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and so the background upload's hand-backs) until the session is over. */
    private void runUntilFinished() throws InterruptedException {
        // Runs at most 400 rounds of 100 ms looper time, so at most 40 seconds. The 10 ms real
        // sleep lets the upload thread post its results back before the next round.
        for (int i = 0; i < 400 && !session.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(session.isFinishing());
        // A cancel and a refused camera both finish with RESULT_OK. The outcome is read from
        // FaceMapSession's fields, not from the result code.
        assertEquals(Activity.RESULT_OK, shadowOf(session).getResultCode());
    }

    @Test
    public void cancelDuringCaptureReturnsCanceled() throws Exception {
        start(face());
        pressReady("PreEnroll");
        session.cancelButton.performClick();
        runUntilFinished();

        assertTrue(posts.isEmpty());
        assertFalse(faceMapSession.success);
        // The cancel becomes a fail response with code CANCELED, even though the service was never
        // asked.
        assertEquals("fail", faceMapSession.responseJson.getString("response-type"));
        assertEquals("CANCELED", faceMapSession.responseJson.getString("response-code"));
    }

    /** A session that ends without the service's answer (here the camera is refused) keeps its status as the message. */
    @Test
    public void sessionEndedWithoutAnAnswerKeepsItsStatus() throws Exception {
        start(face());
        // The permission is taken away only after start has built the session with it granted, so
        // the refusal meets the ready press.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        pressReady("PreEnroll");
        runUntilFinished();

        assertTrue(posts.isEmpty());
        // Unlike a cancel, no response JSON is made here; the status name is kept in message.
        assertNull(faceMapSession.responseJson);
        assertEquals("CAMERA_PERMISSION_DENIED", faceMapSession.message);
    }
}
