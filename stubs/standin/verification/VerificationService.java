// Stand-in for the verification service (the identity provider the app's SDK talks to), an outside
// server that can't be had here. It keeps sessions and answers pass or fail from what it is sent:
//   POST /issue                          -> {"ntdr-init-code"}: a new activation code, as the merchant would hand one out
//   POST /join     {"ntdr-init-code","merchant-key","device-info",...}
//                                        -> the session record (tid, idp-config endpoints, app-config,
//                                           idp-biodata, idp-facemap) the app keeps as SESSION_RECORD
//   POST /biodata  {"sessionId","opaqueId"} (or {"tid","image"})          document step
//   POST /facemap  {"token","deviceKey","faceMap"} (or {"tid","image"})  face step
//   POST /update   {"tid","operation","target-state"}: wait-for-facemap needs the document,
//                  wait-for-verify needs document and face map and completes the verification
//   POST /status   {"tid"}  -> response-data: the session's state (wait-for-biodata, wait-for-facemap,
//                             verify-complete)
//   POST /resume   {"tid"}  -> pass once verified
// Answers are {"response-type":"pass"|"fail","response-code":<ResponseCode name>,...}. It listens on
// 127.0.0.1 only; the app finds /join through the ntdr.join.url setting (see joinUrl()).
// Start: new VerificationService(port, documentServerUrl) (port 0 = any free one), or main [port [documentServerUrl]].
// documentServerUrl (https) goes to the app as biodata-proxy, the base URL of the document server its reader uses.
package standin.verification;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class VerificationService implements HttpHandler {

    static final class Session {
        String tid;
        String merchant;
        String accessKey;
        String deviceKey;
        String token;
        String state = "wait-for-biodata";
        String biodata;
        String faceMap;
        boolean resumed;
    }

    public final HttpServer server;
    public final String documentServer;
    final SecureRandom random = new SecureRandom();
    final Set<String> codes = new HashSet<>();
    final Map<String, Session> sessions = new HashMap<>();

    /** documentServer is handed to the app as biodata-proxy, the document server its reader uses. */
    public VerificationService(int port, String documentServer) throws IOException {
        this.documentServer = documentServer;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String joinUrl() {
        return baseUrl() + "/join";
    }

    public void stop() {
        server.stop(0);
    }

    /** A new activation code of eight digits, good for one join. */
    public synchronized String issueCode() {
        String code;
        do {
            code = String.valueOf(10000000 + random.nextInt(90000000));
        } while (!codes.add(code));
        return code;
    }

    public synchronized String state(String tid) {
        Session session = sessions.get(tid);
        return session == null ? null : session.state;
    }

    public synchronized boolean resumed(String tid) {
        Session session = sessions.get(tid);
        return session != null && session.resumed;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            reply = answer(exchange.getRequestURI().getPath(), body);
        } catch (RuntimeException e) {
            reply = fail("STATUS_BAD_PROTOCOL");
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    synchronized JsonObject answer(String path, JsonObject body) {
        switch (path) {
            case "/issue":
                JsonObject issued = pass();
                issued.addProperty("ntdr-init-code", issueCode());
                return issued;
            case "/join":
                return join(body);
            case "/biodata":
                return biodata(body);
            case "/facemap":
                return facemap(body);
            case "/update":
                return update(body);
            case "/status":
            case "/resume":
                Session session = sessions.get(text(body, "tid"));
                if (session == null) {
                    return fail("STATUS_INVALID_SESSION");
                }
                if (path.equals("/resume")) {
                    if (!session.state.equals("verify-complete")) {
                        return fail("STATUS_AUTH_FAILED");
                    }
                    session.resumed = true;
                }
                JsonObject status = pass();
                status.addProperty("response-data", session.state);
                return status;
            default:
                return null;
        }
    }

    JsonObject join(JsonObject body) {
        String code = text(body, "ntdr-init-code");
        String merchant = text(body, "merchant-key");
        if (code == null || merchant == null || !body.has("device-info") || !body.get("device-info").isJsonObject()) {
            return fail("STATUS_BAD_PROTOCOL");
        }
        if (!codes.remove(code)) {
            return fail("STATUS_INVALID_DEVICE_CODE");
        }
        Session session = new Session();
        session.tid = UUID.randomUUID().toString();
        session.merchant = merchant;
        session.accessKey = secret();
        session.deviceKey = secret();
        session.token = secret();
        sessions.put(session.tid, session);

        JsonObject idp = new JsonObject();
        idp.addProperty("host-merchantname", merchant);
        idp.addProperty("host-locale", "en_GB");
        idp.addProperty("update-endpoint", baseUrl() + "/update");
        idp.addProperty("resume-endpoint", baseUrl() + "/resume");
        idp.addProperty("status-endpoint", baseUrl() + "/status");
        idp.addProperty("host-nonce", secret());
        idp.addProperty("host-timeout", "180");
        JsonObject app = new JsonObject();
        app.addProperty("app-doclist", "PASSPORT,ID_CARD,DRIVERS_LICENSE");
        app.addProperty("app-doctypes", "P,I,D");
        JsonObject biodata = new JsonObject();
        biodata.addProperty("biodata-endpoint", baseUrl() + "/biodata");
        biodata.addProperty("biodata-proxy", documentServer);
        biodata.addProperty("biodata-access-key", session.accessKey);
        JsonObject facemap = new JsonObject();
        facemap.addProperty("facemap-endpoint", baseUrl() + "/facemap");
        facemap.addProperty("facemap-public-key", secret());
        facemap.addProperty("facemap-device-key", session.deviceKey);
        facemap.addProperty("facemap-token", session.token);
        facemap.addProperty("facemap-license", secret());

        JsonObject record = pass();
        record.addProperty("tid", session.tid);
        record.add("idp-config", idp);
        record.add("app-config", app);
        record.add("idp-biodata", biodata);
        record.add("idp-facemap", facemap);
        return record;
    }

    JsonObject biodata(JsonObject body) {
        Session session = sessions.get(text(body, body.has("opaqueId") ? "opaqueId" : "tid"));
        if (session == null) {
            return fail("STATUS_INVALID_SESSION");
        }
        if (!session.state.equals("wait-for-biodata")) {
            return fail("STATUS_BAD_PROTOCOL");
        }
        String document = text(body, body.has("sessionId") ? "sessionId" : "image");
        if (document == null) {
            return fail("STATUS_BAD_BIODATA");
        }
        session.biodata = document;
        return pass();
    }

    JsonObject facemap(JsonObject body) {
        Session session = null;
        for (Session s : sessions.values()) {
            if (s.token.equals(text(body, "token"))) {
                session = s;
            }
        }
        if (session == null) {
            session = sessions.get(text(body, "tid"));
        }
        if (session == null) {
            return fail("STATUS_INVALID_SESSION");
        }
        if (body.has("deviceKey") && !session.deviceKey.equals(text(body, "deviceKey"))) {
            return fail("STATUS_INVALID_DEVICE_CODE");
        }
        if (!session.state.equals("wait-for-facemap")) {
            return fail("STATUS_BAD_PROTOCOL");
        }
        String faceMap = text(body, body.has("faceMap") ? "faceMap" : "image");
        if (faceMap == null) {
            return fail("STATUS_BAD_FACEMAP");
        }
        session.faceMap = faceMap;
        return pass();
    }

    JsonObject update(JsonObject body) {
        Session session = sessions.get(text(body, "tid"));
        if (session == null) {
            return fail("STATUS_INVALID_SESSION");
        }
        String target = text(body, "target-state");
        if ("wait-for-facemap".equals(target) || "wait-for-verify".equals(target)) {
            if (session.biodata == null) {
                return fail("STATUS_BAD_BIODATA");
            }
            if (target.equals("wait-for-verify")) {
                if (session.faceMap == null) {
                    return fail("STATUS_BAD_FACEMAP");
                }
                target = "verify-complete";
            }
            session.state = target;
            JsonObject updated = pass();
            updated.addProperty("response-data", session.state);
            return updated;
        }
        return fail("STATUS_BAD_PROTOCOL");
    }

    String secret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /** The member's text, or null when it is missing, not text or empty. */
    static String text(JsonObject body, String name) {
        JsonElement element = body.get(name);
        if (element == null || !element.isJsonPrimitive() || element.getAsString().isEmpty()) {
            return null;
        }
        return element.getAsString();
    }

    static JsonObject pass() {
        JsonObject reply = new JsonObject();
        reply.addProperty("response-type", "pass");
        return reply;
    }

    static JsonObject fail(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response-type", "fail");
        reply.addProperty("response-code", code);
        return reply;
    }

    /**
     * Runs the service: main [port (default 8480) [documentServerUrl (default: the
     * security.documentServer.url setting)]]; prints its join address and one activation code.
     */
    public static void main(String[] args) throws IOException {
        VerificationService service = new VerificationService(args.length > 0 ? Integer.parseInt(args[0]) : 8480,
                args.length > 1 ? args[1] : System.getProperty("security.documentServer.url", ""));
        System.out.println("join " + service.joinUrl());
        System.out.println("ntdr-init-code " + service.issueCode());
    }
}
