/*
 * Builds one authenticated HTTPS request and runs it on a shared thread pool, returning the parsed
 * response as a MimePart. The constructor opens the connection, picks GET or POST by whether a
 * body is given, and sets the auth, Accept, protocol-version and body headers. submit() wraps a
 * RequestTask in a CallbackFutureTask and hands it to the executor, where the body is written, the
 * status checked and the response parsed. The static socketFactory is shared by every request, and
 * loadCertificates can replace it so that later requests trust only a bundled certificate set.
 */
package i.a.connector.http;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import app.net.body.RequestBody;
import app.net.mime.MimePart;
import app.passport.transport.CallbackFutureTask;
import i.a.connector.session.ServiceConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpRequest {

    /**
     * Read by each constructor, so a replacement by loadCertificates applies only to requests
     * built afterwards. If the default TlsSocketFactory cannot be created, the error is only
     * logged and the field stays null until loadCertificates sets it.
     */
    public static SSLSocketFactory socketFactory;

    static {
        try {
            socketFactory = new TlsSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Log.e("nl.galtatia.iddoc.connector.http.HttpRequest", "Exception setting up TLS socket factory", e);
        }
    }
    /**
     * A cached pool creates threads on demand and reuses idle ones, so any number of submitted
     * requests run at once.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public final HttpURLConnection connection;
    public final RequestBody body;

    static {
        // Installs a process-wide CookieManager, so cookies set by one response are sent on later
        // requests through URL connections in the same process.
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * Only prepares the connection; nothing goes over the network until RequestTask.call runs.
     * Opening a non-HTTPS URL fails here with IllegalArgumentException before any header is set.
     */
    public HttpRequest(URL url, ServiceConfig config, RequestBody body, String[] acceptedMediaTypes)
            throws IOException {
        this.body = body;

        URLConnection conn = url.openConnection();
        if (!(conn instanceof HttpsURLConnection)) {
            throw new IllegalArgumentException("Only HTTPS allowed");
        }
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
        }
        this.connection = (HttpURLConnection) conn;
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        // A non-null body, even an empty one, makes the request a POST; without one it is a GET.
        if (body != null) {
            connection.setRequestMethod("POST");
        } else {
            connection.setRequestMethod("GET");
        }
        // Exactly one auth header is set per request, chosen by the config. A null auth method
        // makes the enum switch throw NullPointerException.
        switch (config.getAuthMethod()) {
            case ACCESSKEY:
                connection.setRequestProperty("X-Galtatia-Authorization", config.getAccessKey());
                break;

            case READY_TOKEN:
                connection.setRequestProperty("Galtatia-SaaS-Authorization", config.getSaasToken());
                break;

            case BASIC:
                String[] credentials = config.getBasicCredentials();
                // The header value is the Base64 of "user:password" with no line breaks, e.g.
                // ["a", "b"] encodes "a:b"; null entries become the text "null".
                String authHeader = Base64.encodeToString((credentials[0] + ":" + credentials[1]).getBytes(), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", authHeader);
                break;

            case OAUTH:
                connection.setRequestProperty("Authorization", "Bearer " + config.getOAuthToken());
                break;

            default:
                throw new IOException("Unknown authorization method!");
        }
        // The types are joined with ", ", e.g. {"text/plain", "application/json"} gives
        // "text/plain, application/json". An empty array yields an empty Accept header, and null
        // falls back to JSON.
        if (acceptedMediaTypes == null) {
            connection.setRequestProperty("Accept", "application/json");
        } else {
            StringBuilder accept = new StringBuilder();
            for (int i = 0; i < acceptedMediaTypes.length; i++) {
                accept.append(acceptedMediaTypes[i]);
                if (i != acceptedMediaTypes.length - 1) {
                    accept.append(", ");
                }
            }
            connection.setRequestProperty("Accept", accept.toString());
        }
        connection.setRequestProperty("OData-Version", "4.0");
        connection.setRequestProperty("Connector-api-version", "2");
        // Body headers are set last, so one that shares a name with an earlier header, such as
        // Accept, replaces its value.
        if (body != null) {
            for (Map.Entry<String, String> header : body.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Replaces the socket factory with one that trusts only the certificates in the given raw resource.
     */
    public static void loadCertificates(Context context, int certResourceId) throws CertificateException {
        // The stream is closed right after parsing; a close failure is only logged because the
        // certificates are already read.
        InputStream in = context.getResources().openRawResource(certResourceId);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> certs = certificateFactory.generateCertificates(in);
        try {
            in.close();
        } catch (IOException e) {
            Log.w("nl.galtatia.iddoc.connector.http.HttpRequest", "Unable to close certificate stream", e);
        }

        if (certs.isEmpty()) {
            throw new CertificateException("Input does not contain any certificates");
        }

        String keyStoreType = KeyStore.getDefaultType();

        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
        } catch (KeyStoreException e) {
            Log.wtf("nl.galtatia.iddoc.connector.http.HttpRequest", "Error getting instance of default keystore type, should never happen", e);
            throw new CertificateException("Error getting instance of default keystore type", e);
        }
        try {
            // Loading with null initializes an empty keystore, which must happen before entries
            // can be added.
            keyStore.load(null, null);
        } catch (NoSuchAlgorithmException | IOException e) {
            Log.wtf("nl.galtatia.iddoc.connector.http.HttpRequest", "Error initializing keystore, should never happen", e);
            throw new CertificateException("Error initializing keystore", e);
        }

        int certNo = 0;
        for (Certificate certificate : certs) {
            try {
                // Aliases are ca0, ca1 and so on, in the order the certificates appear in the
                // resource.
                keyStore.setCertificateEntry("ca" + certNo++, certificate);
            } catch (KeyStoreException e) {
                Log.wtf("nl.galtatia.iddoc.connector.http.HttpRequest", "Error initializing keystore, should never happen", e);
                throw new CertificateException("Error initializing keystore", e);
            }
        }

        String algorithm = TrustManagerFactory.getDefaultAlgorithm();

        TrustManagerFactory trustManagerFactory;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            Log.wtf("nl.galtatia.iddoc.connector.http.HttpRequest", "Error initializing TrustManagerFactory with default algorithm, should never happen", e);
            throw new CertificateException("Error initializing TrustManagerFactory with default algorithm", e);
        }

        try {
            // The trust managers trust only the certificates in this keystore, so the platform's
            // default CAs are no longer accepted by requests using the new factory.
            trustManagerFactory.init(keyStore);
        } catch (KeyStoreException e) {
            Log.e("nl.galtatia.iddoc.connector.http.HttpRequest", "Error initializing TrustManagerFactory with keystore", e);
            throw new CertificateException("Error initializing TrustManagerFactory with keystore", e);
        }

        SSLContext sslcontext;
        try {
            sslcontext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            Log.e("nl.galtatia.iddoc.connector.http.HttpRequest", "Error acquiring SSL context", e);
            throw new CertificateException("Error acquiring SSL context", e);
        }

        try {
            sslcontext.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (KeyManagementException e) {
            Log.e("nl.galtatia.iddoc.connector.http.HttpRequest", "Error initializing SSL context", e);
            throw new CertificateException("Error initializing SSL context", e);
        }

        socketFactory = new TlsSocketFactory(sslcontext);
    }

    /**
     * Each call wraps a new RequestTask; because call() disconnects the connection when it
     * finishes, one HttpRequest serves a single exchange.
     */
    public CallbackFutureTask<MimePart> submit() {
        CallbackFutureTask<MimePart> future = new CallbackFutureTask<MimePart>(new RequestTask());
        executor.execute(future);
        return future;
    }

    public class RequestTask implements Callable<MimePart> {

        @Override
        public MimePart call() throws IOException {
            OutputStream os = null;
            BufferedOutputStream bos = null;
            try {
                if (body != null) {
                    // Output must be enabled before getOutputStream is called, otherwise the
                    // connection refuses to give an output stream.
                    connection.setDoOutput(true);
                    os = connection.getOutputStream();
                    bos = new BufferedOutputStream(os);
                    body.writeTo(bos);
                    bos.flush();
                    os.flush();
                }
                // Reading the status code completes the exchange. Only 200 and 201 count as
                // success; any other code becomes an HttpException carrying the code and the
                // server's message.
                int statusCode = connection.getResponseCode();
                if (statusCode != HttpsURLConnection.HTTP_OK && statusCode != HttpsURLConnection.HTTP_CREATED) {
                    throw new HttpException(statusCode, connection.getResponseMessage());
                }
                return MimePart.parsePart(connection.getHeaderFields(),
                        new BufferedInputStream(connection.getInputStream()));
            } finally {
                if (os != null) {
                    os.close();
                }
                if (bos != null) {
                    bos.close();
                }
                // The connection is released on success and on failure alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

}
