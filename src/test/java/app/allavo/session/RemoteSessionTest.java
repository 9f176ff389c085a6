/*
 * Runs real HTTPS round trips of the session code against a DocumentServer started once for the
 * whole class. startServer makes both client stacks trust the server's certificate and points the
 * remote logger at it. Each test then creates sessions through MRTDSessionManager or
 * MrtdSessionFactory and checks what the server recorded in its challenges, sessions, images, logs
 * and events. Callbacks are posted to the main looper, so each wait idles the Robolectric main
 * looper while it polls, up to about 20 seconds.
 */
package app.allavo.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.net.mime.JsonPart;
import app.util2.ErrorCallback;
import documentserver.DocumentServer;
import i.a.connector.ConnectorFactoryListener;
import i.a.connector.HttpsServiceConfig;
import i.a.connector.http.HttpException;
import i.a.connector.http.HttpRequest;
import i.a.connector.http.TlsSocketFactory;
import i.a.connector.session.ReadIdListener;
import i.a.connector.session.ServiceConfig;
import i.a.connector.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import nl.galtatia.iddoc.connector.model.MRTDSessionManager;
import nl.galtatia.logging.android.LoggerConfiguration;
import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.ReadIDSession;

import com.google.gson.JsonObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteSessionTest {

    /**
     * A two-line TD3 zone, its lines joined by a newline. It goes into the OCR session and must
     * come back unchanged.
     */
    static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nL898902C36UTO7408122F1204159ZE184226B<<<<<10";
    /**
     * JPEG start and end markers around three bytes. The test only compares these bytes after the
     * upload and after the read-back.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    public static DocumentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File dir = new File("target/documentserver-test");
        // The truststore loaded next is read from this directory, so start has to run first.
        server = DocumentServer.start(0, dir, "test-key");
        // trust the stand-in's certificate, as the start command does through javax.net.ssl.trustStore,
        // here set on the factories themselves since an earlier test class may have made them
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "truststore.p12"))) {
            trustStore.load(in, DocumentServer.STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        // Both client stacks get the same context: HttpRequest's own socket factory and the
        // default that HttpsURLConnection uses.
        HttpRequest.socketFactory = new TlsSocketFactory(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // Remote logs go to the server's log URL, which analyticsEventAndRemoteLogReachTheServer
        // then checks.
        LoggerConfiguration.getInstance().setUrl(server.logUrl());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Builds a config that uses the access-key method. A key other than the one the server was
     * started with ends in HTTP 401, as wrongAccessKeyEndsInTheErrorCallback shows.
     */
    static HttpsServiceConfig config(String key) throws Exception {
        HttpsServiceConfig config = new HttpsServiceConfig();
        config.setUrl(new URL(server.baseUrl()));
        config.authMethod = ServiceConfig.AuthMethod.ACCESSKEY;
        config.accessKey = key;
        return config;
    }

    /** Both callbacks put their outcome in the queue; kept strongly here, as the manager holds them weakly. */
    static class Outcome implements ReadIdListener, ErrorCallback {
        /**
         * Capacity 4 leaves room for the single outcome each use waits for; add throws if the
         * queue is ever full.
         */
        final BlockingQueue<Object> queue = new ArrayBlockingQueue<>(4);

        @Override
        public void requestSucceeded(ReadIDSession session) {
            // A null session is stored as the text "no session" because the queue takes no null.
            // This is how a successful send is seen in the commit test.
            queue.add(session == null ? "no session" : session);
        }

        @Override
        public void onError(Throwable t) {
            queue.add(t);
        }

        /** Waits, running the main looper the manager posts to. */
        Object await() throws InterruptedException {
            // 400 rounds of at most 50 ms, about 20 seconds. Idling first runs any callback
            // already posted before the poll.
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Object result = queue.poll(50, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            }
            fail("no outcome");
            // fail throws, so this return only ends the method formally.
            return null;
        }
    }

    static RemoteSession newSession(HttpsServiceConfig config) throws Exception {
        Outcome outcome = new Outcome();
        new MRTDSessionManager(config).newSession(RuntimeEnvironment.getApplication(), outcome, outcome);
        Object result = outcome.await();
        if (result instanceof Throwable) {
            throw new AssertionError("no session", (Throwable) result);
        }
        // The cast expects the manager to hand back a RemoteSession.
        return (RemoteSession) result;
    }

    /**
     * Waits up to 200 rounds of 50 ms, about 10 seconds, for the list to fill, then returns its
     * first element or null. It does not idle the looper, so it waits on work done off the main
     * thread, such as the server's own recording.
     */
    static <T> T poll(List<T> list) throws InterruptedException {
        for (int i = 0; i < 200 && list.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return list.isEmpty() ? null : list.get(0);
    }

    @Test
    public void sessionIsCommittedOnceStoredByTheServerAndReadBack() throws Exception {
        HttpsServiceConfig config = config("test-key");
        RemoteSession session = newSession(config);
        String id = session.getSessionId();
        // Creating the session fetched a challenge that the server keeps under the session id. The
        // NFC session holds the same challenge bytes.
        assertTrue(server.challenges.containsKey(id));
        assertTrue(session.options.analyticsPostingEnabled);
        assertArrayEquals(server.challenges.get(id).challenge, ((ChipAuthSession) session.getNFCSession()).getBytes());

        // The image is stored by the server under the path id/ocrSession/mrzImage/image, which the
        // assertions below read.
        session.setOCRSession(OCRSession.withMRZ(MRZType.TD3, MRZ, new Image(0, 0, "image/jpeg", JPEG, true)));
        Outcome sent = new Outcome();
        session.send(sent, sent);
        // A successful send reports a null session, so the outcome is "no session".
        assertEquals("no session", sent.await());
        assertEquals(Session.CommitState.COMMITTED, session.getState());
        assertEquals(id, server.sessions.get(id).get("sessionId").getAsString());
        assertArrayEquals(JPEG, server.images.get(id + "/ocrSession/mrzImage/image"));
        // A committed session refuses a second send with IllegalStateException.
        try {
            session.send(sent, sent);
            fail("sent twice");
        } catch (IllegalStateException expected) {
        }

        // Reads the stored session back through its key path and parses it, so the MRZ and image
        // bytes are checked after a full round trip.
        JsonPart read = (JsonPart) session.createRequest("Sessions('" + id + "')", null).submit().get(20, TimeUnit.SECONDS);
        RemoteSession copy = session.parseSession(read.json);
        assertEquals(id, copy.getSessionId());
        assertEquals(MRZ, copy.getOCRSession().getMRZ());
        assertArrayEquals(JPEG, copy.getOCRSession().getMRZImage().getImageDataBytes());
    }

    @Test
    public void sessionFactoryFillsItsPoolAndReportsReady() throws Exception {
        MrtdSessionFactory factory = new MrtdSessionFactory(config("test-key"));
        BlockingQueue<String> status = new ArrayBlockingQueue<>(4);
        ConnectorFactoryListener listener = new ConnectorFactoryListener() {
            @Override
            public void factoryReady() {
                status.add("ready");
            }

            @Override
            public void factoryError(Throwable error) {
                status.add("error " + error);
            }

            @Override
            public void factoryUnavailable() {
                status.add("unavailable");
            }
        };
        // The factory keeps listeners through weak references; the local variable keeps this one
        // alive for the test.
        factory.listeners.add(new WeakReference<>(listener));
        // running is set by hand before the factory runs on its own thread, and stopWorker is
        // called once the first status arrives.
        factory.running = true;
        new Thread(factory).start();
        String first = null;
        // The listener is called on the main looper, so the loop idles it while polling, for up to
        // about 20 seconds.
        for (int i = 0; i < 400 && first == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            first = status.poll(50, TimeUnit.MILLISECONDS);
        }
        factory.stopWorker();
        assertEquals("ready", first);
        assertTrue(factory.isReady());
        // The pool holds five challenges, and the server knows every one of them by its session
        // id.
        assertEquals(5, factory.challenges.size());
        assertTrue(server.challenges.keySet().containsAll(
                factory.challenges.stream().map(c -> c.sessionId).collect(Collectors.toList())));
    }

    @Test
    public void wrongAccessKeyEndsInTheErrorCallback() throws Exception {
        Outcome outcome = new Outcome();
        new MRTDSessionManager(config("wrong-key")).newSession(RuntimeEnvironment.getApplication(), outcome, outcome);
        // The wrong key makes the server answer 401, which reaches onError as an HttpException.
        assertEquals(401, ((HttpException) outcome.await()).statusCode);
    }

    @Test
    public void analyticsEventAndRemoteLogReachTheServer() throws Exception {
        RemoteSession session = newSession(config("test-key"));
        // Remote logging is switched on only here, after the session exists.
        LoggerConfiguration.getInstance().setEnabled(true);
        // Events are counted first because the server is shared with earlier tests.
        int events = server.events.size();

        RemoteLogger.create(RuntimeEnvironment.getApplication(), session).send();

        // The log's identifier is the session id.
        assertEquals(session.getSessionId(), poll(server.logs).getAsJsonObject().get("identifier").getAsString());
        // Waits up to about 10 seconds for exactly one new event. It must be a LogMessage whose
        // entry carries the same identifier.
        for (int i = 0; i < 200 && server.events.size() == events; i++) {
            Thread.sleep(50);
        }
        assertEquals(events + 1, server.events.size());
        JsonObject event = server.events.get(events).getAsJsonObject();
        assertEquals("LogMessage", event.get("type").getAsString());
        assertEquals(session.getSessionId(), event.getAsJsonObject("entry").get("identifier").getAsString());
    }
}
