package documentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the outside document server (the OData service behind the SDK's remote session,
 * and its log acceptor). It replaces that server on this machine: HTTPS on 127.0.0.1 with a
 * certificate made at its first start (keytool) and kept, whose trust store is written where the setting
 * documentserver.dir points. It answers getConfig() (version 4 form), getChallenges(number=N)
 * (keeps what it issued, with expiry), $batch (parses the multipart request, stores the new
 * session and its images), reads of a stored session or image, analytics/events and the log
 * acceptor (/logs). OData calls need the access key (setting documentserver.accessKey) in
 * X-Galtatia-Authorization; a wrong or missing one gets 401.
 *
 * Settings (system properties): documentserver.port (8443; 0 picks a free port),
 * documentserver.dir (target/documentserver), documentserver.accessKey (stand-in-access-key).
 * The app is pointed at it by security.documentServer.url = {@link #baseUrl()} and
 * security.logAcceptor.url = {@link #logUrl()}, and trusts it through
 * javax.net.ssl.trustStore = dir/truststore.p12 (password changeit, type PKCS12).
 */
public class DocumentServer {

    public static final String PATH = "/odata/v1/ODataServlet/";
    public static final String STORE_PASSWORD = "changeit";
    /** A challenge may be used for ten minutes after it is issued. */
    public static final long CHALLENGE_LIFETIME = 10 * 60 * 1000;

    public final ServerSocket server;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final String accessKey;
    /** Issued challenges by session id; a challenge is taken out when its session is stored. */
    public final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    /** Bearer tokens of issued challenges, kept for the analytics posts of their sessions. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** Image bytes by "sessionId/path", e.g. "s1/ocrSession/mrzImage/image". */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    public final List<JsonElement> events = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonElement> logs = Collections.synchronizedList(new ArrayList<>());
    public final SecureRandom random = new SecureRandom();

    public static class Challenge {
        public final String sessionId;
        public final byte[] challenge;
        public final long expiryTime;
        public final String jwtToken;

        Challenge(String sessionId, byte[] challenge, long expiryTime, String jwtToken) {
            this.sessionId = sessionId;
            this.challenge = challenge;
            this.expiryTime = expiryTime;
            this.jwtToken = jwtToken;
        }
    }

    public static void main(String[] args) throws Exception {
        DocumentServer server = start(Integer.getInteger("documentserver.port", 8443),
                new File(System.getProperty("documentserver.dir", "target/documentserver")),
                System.getProperty("documentserver.accessKey", "stand-in-access-key"));
        System.out.println("Document server at " + server.baseUrl() + " , log acceptor at " + server.logUrl());
    }

    public static DocumentServer start(int port, File dir, String accessKey) throws Exception {
        return new DocumentServer(port, dir, accessKey);
    }

    public DocumentServer(int port, File dir, String accessKey) throws Exception {
        this.accessKey = accessKey;
        File keyStore = makeCertificate(dir);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        server = context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ((SSLServerSocket) server).setEnabledProtocols(new String[]{"TLSv1.2"});
        executor.execute(this::accept);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                executor.execute(() -> serve(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One request per connection: read it, route it by path, answer and close. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            HttpExchange exchange = new HttpExchange(s);
            if (exchange.path.startsWith(PATH)) {
                handleOData(exchange);
            } else if (exchange.path.equals("/logs")) {
                handleLog(exchange);
            } else {
                send(exchange, 404, null, null);
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP request
        }
    }

    /**
     * A request read off the socket (request line, headers, a body of Content-Length bytes) and
     * the socket's output for the answer. Header names are looked up in any case; the answer's
     * header names are sent in the case they are written.
     */
    public static class HttpExchange {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final byte[] body;
        public final OutputStream out;

        HttpExchange(Socket socket) throws IOException {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] line = readLine(in).split(" ");
            method = line[0];
            path = line[1];
            String header;
            while (!(header = readLine(in)).isEmpty()) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            String length = headers.get("Content-Length");
            // Only a Content-Length body is read, so a chunked request body, which HTTP/1.1
            // servers must accept, is taken here as empty.
            body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
            out = socket.getOutputStream();
        }

        private static String readLine(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != '\n') {
                if (c == -1) {
                    throw new IOException("connection closed");
                }
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getLocalPort() + PATH;
    }

    public String logUrl() {
        return "https://127.0.0.1:" + server.getLocalPort() + "/logs";
    }

    public void stop() throws IOException {
        server.close();
        executor.shutdown();
    }

    /**
     * Makes a key pair and self-signed certificate for 127.0.0.1 / localhost in dir/server.p12
     * and puts the certificate alone in dir/truststore.p12 (and as PEM in dir/server.cer).
     */
    public static File makeCertificate(File dir) throws IOException, InterruptedException {
        dir.mkdirs();
        File keyStore = new File(dir, "server.p12");
        File cert = new File(dir, "server.cer");
        File trustStore = new File(dir, "truststore.p12");
        // kept from an earlier start, so what already trusts it goes on doing so
        if (keyStore.exists() && trustStore.exists()) {
            return keyStore;
        }
        keyStore.delete();
        cert.delete();
        trustStore.delete();
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "documentserver", "-file", cert.getPath(),
                "-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        return keyStore;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        Collections.addAll(command, args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    // ---- OData service ----

    private static final Pattern CHALLENGES = Pattern.compile("getChallenges\\(number=(\\d+)\\)");
    private static final Pattern SESSION = Pattern.compile("Sessions\\('([^']+)'\\)(/.*)?");

    private void handleOData(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.path.substring(PATH.length());
            String method = exchange.method;
            if (!accessKey.equals(exchange.headers.get("X-Galtatia-Authorization"))) {
                send(exchange, 401, null, null);
                return;
            }
            Matcher m;
            if (method.equals("GET") && path.equals("getConfig()")) {
                sendJson(exchange, 200, config());
            } else if (method.equals("GET") && (m = CHALLENGES.matcher(path)).matches()) {
                sendJson(exchange, 200, issueChallenges(Integer.parseInt(m.group(1))));
            } else if (method.equals("POST") && path.equals("$batch")) {
                batch(exchange);
            } else if (method.equals("POST") && path.equals("analytics/events")) {
                String auth = exchange.headers.get("X-Galtatia-Session-Authorization");
                if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsValue(auth.substring(7))) {
                    send(exchange, 401, null, null);
                    return;
                }
                JsonArray entries = JsonParser.parseString(body(exchange)).getAsJsonArray();
                entries.forEach(events::add);
                JsonObject reply = new JsonObject();
                reply.addProperty("received", entries.size());
                sendJson(exchange, 201, reply);
            } else if (method.equals("GET") && (m = SESSION.matcher(path)).matches()) {
                read(exchange, m.group(1), m.group(2));
            } else {
                send(exchange, 404, null, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, null, null);
        }
    }

    private JsonObject config() {
        JsonObject config = new JsonObject();
        config.addProperty("application_session_type", "STANDARD");
        config.addProperty("dgs_filter_enabled", false);
        JsonObject commit = new JsonObject();
        commit.addProperty("commit", true);
        config.add("viz", commit);
        config.add("ocr", commit);
        config.addProperty("analytics_posting_enabled", true);
        JsonObject json = new JsonObject();
        json.addProperty("version", 4);
        json.add("config", config);
        return json;
    }

    private JsonObject issueChallenges(int number) {
        JsonArray value = new JsonArray();
        for (int i = 0; i < number; i++) {
            byte[] bytes = new byte[8];
            random.nextBytes(bytes);
            byte[] token = new byte[24];
            random.nextBytes(token);
            Challenge challenge = new Challenge(UUID.randomUUID().toString(), bytes,
                    System.currentTimeMillis() + CHALLENGE_LIFETIME,
                    Base64.getUrlEncoder().withoutPadding().encodeToString(token));
            challenges.put(challenge.sessionId, challenge);
            tokens.put(challenge.sessionId, challenge.jwtToken);
            JsonObject json = new JsonObject();
            json.addProperty("sessionId", challenge.sessionId);
            json.addProperty("challenge", Base64.getEncoder().encodeToString(challenge.challenge));
            json.addProperty("expiryTime", challenge.expiryTime);
            json.addProperty("jwtToken", challenge.jwtToken);
            value.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("value", value);
        return json;
    }

    /**
     * Runs each application/http part of the multipart request in order and answers with one
     * application/http part per request.
     */
    private void batch(HttpExchange exchange) throws IOException {
        String type = exchange.headers.get("Content-Type");
        Matcher b = Pattern.compile("boundary=([^;\\s]+)").matcher(type == null ? "" : type);
        if (type == null || !type.startsWith("multipart/mixed") || !b.find()) {
            send(exchange, 400, null, null);
            return;
        }
        // ISO-8859-1 maps each byte to one char, so image bytes pass through unchanged
        String body = new String(exchange.body, StandardCharsets.ISO_8859_1);
        String[] segments = body.split(Pattern.quote("\r\n--" + b.group(1)), -1);
        String replyBoundary = "batchresponse_" + UUID.randomUUID();
        StringBuilder reply = new StringBuilder();
        boolean closed = false;
        for (int i = 1; i < segments.length && !closed; i++) {
            String segment = segments[i];
            if (segment.startsWith("--")) {
                closed = true;
                continue;
            }
            int status = part(segment);
            reply.append("--").append(replyBoundary).append("\r\n")
                    .append("Content-Type: application/http\r\nContent-Transfer-Encoding: binary\r\n\r\n")
                    .append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n\r\n\r\n");
        }
        if (!closed) {
            send(exchange, 400, null, null);
            return;
        }
        reply.append("--").append(replyBoundary).append("--\r\n");
        send(exchange, 200, "multipart/mixed; boundary=" + replyBoundary, reply.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Runs one request of a batch; returns its status. */
    private int part(String segment) {
        int headersEnd = segment.indexOf("\r\n\r\n");
        // Only application/http parts are run, so a changeset part (a nested multipart/mixed,
        // which the OData batch format allows) is answered 400 here.
        if (headersEnd < 0 || !segment.substring(0, headersEnd).contains("application/http")) {
            return 400;
        }
        String request = segment.substring(headersEnd + 4);
        int lineEnd = request.indexOf("\r\n");
        int requestHeadersEnd = request.indexOf("\r\n\r\n");
        if (lineEnd < 0 || requestHeadersEnd < 0) {
            return 400;
        }
        String[] line = request.substring(0, lineEnd).split(" ");
        byte[] content = request.substring(requestHeadersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
        if (line.length != 3 || !line[2].equals("HTTP/1.1")) {
            return 400;
        }
        Matcher m;
        if (line[0].equals("POST") && line[1].equals("newSession")) {
            JsonObject session = JsonParser.parseString(new String(content, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("session");
            String sessionId = session == null || !session.has("sessionId") ? null : session.get("sessionId").getAsString();
            if (sessionId != null && sessions.containsKey(sessionId)) {
                return 409;
            }
            Challenge challenge = sessionId == null ? null : challenges.remove(sessionId);
            if (challenge == null) {
                return 400;
            }
            if (challenge.expiryTime < System.currentTimeMillis()) {
                return 410;
            }
            sessions.put(sessionId, session);
            return 201;
        } else if (line[0].equals("PUT") && (m = SESSION.matcher(line[1])).matches() && m.group(2) != null) {
            if (!sessions.containsKey(m.group(1))) {
                return 404;
            }
            images.put(m.group(1) + m.group(2), content);
            // the stored session names the image where the path points, e.g. ocrSession.mrzImage
            JsonObject node = sessions.get(m.group(1));
            String[] names = m.group(2).substring(1).split("/");
            for (int i = 0; i < names.length - 1; i++) {
                if (!node.has(names[i]) || !node.get(names[i]).isJsonObject()) {
                    node.add(names[i], new JsonObject());
                }
                node = node.getAsJsonObject(names[i]);
            }
            node.addProperty("mimeType", imageType(content));
            return 204;
        }
        return 405;
    }

    private void read(HttpExchange exchange, String sessionId, String path) throws IOException {
        if (path == null) {
            JsonObject session = sessions.get(sessionId);
            if (session == null) {
                send(exchange, 404, null, null);
            } else {
                sendJson(exchange, 200, session);
            }
            return;
        }
        byte[] image = images.get(sessionId + path);
        if (image == null) {
            send(exchange, 404, null, null);
        } else {
            send(exchange, 200, imageType(image), image);
        }
    }

    /** The image's type by its signature: PNG, JPEG 2000 (JP2 file or codestream), WSQ, else JPEG. */
    private static String imageType(byte[] image) {
        String head = new String(image, 0, Math.min(image.length, 8), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) {
            return "image/png";
        } else if (head.startsWith("jP  ", 4) || head.startsWith("\u00FF\u004F")) {
            return "image/jp2";
        } else if (head.startsWith("\u00FF\u00A0")) {
            return "image/x-wsq";
        }
        return "image/jpeg";
    }

    // ---- log acceptor ----

    private void handleLog(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.method.equals("POST")) {
                send(exchange, 405, null, null);
                return;
            }
            logs.add(JsonParser.parseString(body(exchange)));
            send(exchange, 200, null, null);
        } catch (RuntimeException e) {
            send(exchange, 400, null, null);
        }
    }

    // ---- helpers ----

    private static String body(HttpExchange exchange) {
        return new String(exchange.body, StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * No standard Date header is sent, though HTTP/1.1 asks it of servers that have a clock; there
     * is only X-Galtatia-Date, in UTC with no zone suffix.
     */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n")
                .append("X-Galtatia-Date: ").append(df.format(new Date())).append("\r\n")
                .append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n")
                .append("Connection: close\r\n");
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        exchange.out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            exchange.out.write(body);
        }
        exchange.out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 410: return "Gone";
            default: return "Error";
        }
    }
}
