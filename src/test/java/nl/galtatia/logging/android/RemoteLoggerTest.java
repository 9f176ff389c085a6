/*
 * Runs RemoteLogger end to end against a local HTTPS server. The test fills a ReadIDSession
 * through the logger's log methods, sends it, reads the JSON the server received, and checks the
 * same values on the session's own model. startServer makes a fresh self-signed key pair with the
 * JDK's keytool, serves it, and installs a matching trust store as HttpsURLConnection's
 * process-wide default factory. tearDown stops the server, puts the old factory back and switches
 * logging off, so later tests see none of it.
 */
package nl.galtatia.logging.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import app.allavo.model.Side;
import app.document.verification.LogMessage;
import app.document.verification.MrzOcrResult;
import net.sf.scuba.data.Gender;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.NFCChipSupport;
import nl.galtatia.mrtd.model.ReadIDSession;

import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteLoggerTest {

    /**
     * Store and key password for the keytool-made PKCS12 store; it is used both to create the
     * store and to load it.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    private HttpsServer server;
    /**
     * Holds the factory that HttpsURLConnection had before startServer replaced it. It stays null
     * when no server was started, and tearDown then restores nothing.
     */
    private SSLSocketFactory defaultFactory;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        if (defaultFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        }
        // LoggerConfiguration is one shared instance, so logging enabled here would stay on in
        // later tests.
        LoggerConfiguration.getInstance().setEnabled(false);
    }

    /** The log side: a LogMessage filled from a session is posted as JSON to the address the configuration gives. */
    @Test
    public void sendPostsTheSessionLogToTheConfiguredAddress() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        startServer(received);
        LoggerConfiguration.getInstance().setUrl("https://127.0.0.1:" + server.getAddress().getPort() + "/log");
        LoggerConfiguration.getInstance().setEnabled(true);

        ReadIDSession session = new ReadIDSession();
        session.setSessionId("0f5e2b8c-1d9a-4c3e-9b7a-2a6f4e1d3c5b");
        RemoteLogger logger = RemoteLogger.create(RuntimeEnvironment.getApplication(), session);
        // A second create for the same session must give the very same dataRoot object, so both
        // loggers write into one model.
        assertSame(logger.dataRoot, RemoteLogger.create(RuntimeEnvironment.getApplication(), session).dataRoot);

        Lib lib = new Lib();
        lib.setCoreVersion("4.76.3");
        logger.logLib(lib);
        logger.logNfcChipSupport(NFCChipSupport.SUPPORTED);
        MRZInfo mrzInfo = new MRZInfo("P<", "UTO", "ERIKSSON", "ANNA<MARIA", "L898902C3", "UTO",
                "740812", Gender.FEMALE, "120415", "ZE184226B<<<<<");
        // The OCR text passed in is the MRZ's own string, so the front comparison below expects
        // all 88 bits to be 1.
        logger.logDg1File(new DG1File(mrzInfo), Side.FRONT, mrzInfo.toString());
        logger.logLdsFile(new COMFile("1.7", "4.0.0", new int[] {0x61, 0x75}));
        MrzOcrResult mrzOcr = new MrzOcrResult();
        mrzOcr.setOcrUsed(true);
        mrzOcr.setMrzLineCount(2);
        logger.logMrzOcr(mrzOcr);
        // The exception is both posted in exceptionLogItems and kept on the session, which the
        // count of 1 below checks.
        logger.logException(java.util.logging.Level.WARNING, new IllegalStateException("tag lost"));
        logger.send();

        // Waits up to 20 seconds for the server thread to queue the body. Null means no accepted
        // JSON POST arrived.
        String body = received.poll(20, TimeUnit.SECONDS);
        assertNotNull("nothing was posted", body);
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        assertEquals(session.getSessionId(), json.get("identifier").getAsString());
        assertEquals("eu.quamera.passportreader", json.getAsJsonObject("app").get("packageName").getAsString());
        assertEquals("android", json.getAsJsonObject("deviceInfo").get("platform").getAsString());
        assertEquals("4.76.3", json.getAsJsonObject("lib").get("coreVersion").getAsString());
        assertEquals("SUPPORTED", json.getAsJsonObject("documentMetadata").get("nfcChipSupport").getAsString());
        JsonObject dg1 = json.getAsJsonObject("document").getAsJsonObject("dg1");
        assertEquals("1".repeat(88), dg1.get("frontMatchBits").getAsString());
        assertTrue(dg1.get("female").getAsBoolean());
        assertTrue(dg1.get("checkDigitValid").getAsBoolean());
        assertEquals("1.7", json.getAsJsonObject("document").getAsJsonObject("EFCOM").get("LDSVersion").getAsString());
        assertEquals(2, json.getAsJsonObject("MRZOCR").get("mrzLineCount").getAsInt());
        JsonObject exception = json.getAsJsonArray("exceptionLogItems").get(0).getAsJsonObject();
        assertEquals("WARNING", exception.get("level").getAsString());
        assertTrue(exception.get("stackTrace").getAsString().contains("IllegalStateException"));
        assertEquals(1, session.getExceptions().size());
        // The session's own model has the same parts.
        assertEquals("eu.quamera.passportreader", session.getApp().getPackageName());
        assertEquals(NFCChipSupport.SUPPORTED, session.getDocumentMetadata().getNfcChipSupport());
        assertSame(lib, session.getLib());
    }

    /** A server that trusts itself: a key pair made by keytool for 127.0.0.1, trusted by the client for this test. */
    private void startServer(BlockingQueue<String> received) throws Exception {
        File keyStoreFile = File.createTempFile("log-acceptor", ".p12");
        // The temp file is deleted at once so that keytool creates the store itself rather than
        // opening an empty file.
        keyStoreFile.delete();
        keyStoreFile.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "log", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        // The merged output is drained before waitFor so that keytool cannot block on a full pipe.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is the client's trust store, so this factory trusts only the self-signed
        // certificate made above.
        tmf.init(keyStore);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // The server side gets key managers only; the null trust managers and random source fall
        // back to the defaults.
        serverContext.init(kmf.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default factory is process-wide, so every HttpsURLConnection opened after this uses
        // this trust store until tearDown restores the old one.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/log", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean json = "POST".equals(exchange.getRequestMethod())
                    && "application/json".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
            // Returns 201 for a POST whose Content-Type is exactly application/json, and 400
            // otherwise, so a charset parameter would also get 400. The -1 means no response body.
            exchange.sendResponseHeaders(json ? 201 : 400, -1);
            exchange.close();
            // Only a body that passed the check is queued. The queue holds one, so a second offer
            // is dropped while the first still waits.
            if (json) {
                received.offer(body);
            }
        });
        server.start();
    }
}
