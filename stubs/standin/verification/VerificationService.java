// Stand-in for the verification service (the identity provider the app's SDK talks to), an outside
// server that can't be had here. It keeps sessions and answers pass or fail from what it is sent:
//   POST /issue                          -> {"ntdr-init-code"}: a new activation code, as the merchant would hand one out
//   POST /join     {"ntdr-init-code","merchant-key","device-info",...}
//                                        -> the session record (tid, idp-config endpoints, app-config,
//                                           idp-biodata, idp-facemap) the app keeps as SESSION_RECORD
//   POST /biodata  {"sessionId","opaqueId"} (or {"tid","image"})          document step: the session is
//                  looked up on the document server; its chip's DG1 gives document type, expiry and
//                  issuing country, checked against app-doctypes, today and the accepted countries
//   POST /facemap  {"token","deviceKey","faceMap"} (or {"tid","image"})  face step: the face map must
//                  decode as an image (Base64 of the face session's JPEG)
//   POST /update   {"tid","operation","target-state"}: wait-for-facemap needs the document,
//                  wait-for-verify needs document and face map and completes the verification
//   POST /status   {"tid"}  -> response-data: the session's state (wait-for-biodata, wait-for-facemap,
//                             verify-complete)
//   POST /resume   {"tid"}  -> pass once verified
// Answers are {"response-type":"pass"|"fail","response-code":<ResponseCode name>,...}. It listens on
// 127.0.0.1 only; the app finds /join through the ntdr.join.url setting (see joinUrl()).
// Start: new VerificationService(port, documentServerUrl, accessKey, issuingCountry...) (port 0 = any free one;
// no countries: all accepted), or main [port [documentServerUrl [accessKey [issuingCountry...]]]].
// documentServerUrl (https) goes to the app as biodata-proxy, the base URL of the document server its reader uses,
// and accessKey (the one the document server was started with) as biodata-access-key.
package standin.verification;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.util.Hex;

import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;

public final class VerificationService implements HttpHandler {

    static final class Session {
        String tid;
        String merchant;
        String deviceKey;
        String token;
        String state = "wait-for-biodata";
        String biodata;
        String faceMap;
        boolean resumed;
    }

    /** The document types the app may read (app-doctypes): passport, ID card, driving licence. */
    static final String DOCTYPES = "P,I,D";

    public final HttpServer server;
    public final String documentServer;
    public final String accessKey;
    public final Set<String> issuers;
    final SecureRandom random = new SecureRandom();
    final Set<String> codes = new HashSet<>();
    final Map<String, Session> sessions = new HashMap<>();

    /**
     * documentServer is handed to the app as biodata-proxy, the document server its reader uses, and
     * accessKey, the key it was started with, as biodata-access-key; the service looks sessions up
     * there with it. Documents issued by the given countries are accepted (by all when none is given).
     */
    public VerificationService(int port, String documentServer, String accessKey, String... issuers) throws IOException {
        this.documentServer = documentServer;
        this.accessKey = accessKey;
        this.issuers = new HashSet<>(Arrays.asList(issuers));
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

    /** A new activation code of six digits (the length the app's code entry takes), good for one join. */
    public synchronized String issueCode() {
        String code;
        do {
            code = String.valueOf(100000 + random.nextInt(900000));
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
        app.addProperty("app-doctypes", DOCTYPES);
        JsonObject biodata = new JsonObject();
        biodata.addProperty("biodata-endpoint", baseUrl() + "/biodata");
        biodata.addProperty("biodata-proxy", documentServer);
        biodata.addProperty("biodata-access-key", accessKey);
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
        String refused = body.has("sessionId") ? checkDocument(document) : null;
        if (refused != null) {
            return fail(refused);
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
        if (faceMap == null || body.has("faceMap") && !isImage(faceMap)) {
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

    /**
     * Reads the session from the document server (GET Sessions('id') with the access key) and checks
     * the document its chip's DG1 describes (0x0101: ICAO MRZ; 0x0001: driving licence, ISO/IEC
     * 18013-2). Null when it is accepted, else the response code.
     */
    String checkDocument(String sessionId) {
        String type = null;
        String expiry = null;
        String issuer = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(documentServer + "Sessions('" + sessionId + "')").openConnection();
            connection.setRequestProperty("X-Galtatia-Authorization", accessKey);
            if (connection.getResponseCode() != 200) {
                return "STATUS_BAD_BIODATA";
            }
            JsonObject stored;
            try (InputStream in = connection.getInputStream()) {
                stored = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            // no chip data (no nfcSession or no files) ends in the catch below
            for (JsonElement file : stored.getAsJsonObject("nfcSession").getAsJsonArray("data")) {
                int fid = file.getAsJsonObject().get("fid").getAsInt();
                byte[] dg1 = Base64.getDecoder().decode(file.getAsJsonObject().get("data").getAsString());
                if (fid == 0x0101) {
                    MRZInfo mrz = new DG1File(new ByteArrayInputStream(dg1)).getMRZInfo();
                    type = mrz.getDocumentCode().substring(0, 1);
                    expiry = "20" + mrz.getDateOfExpiry(); // YYMMDD; chip documents expire in this century
                    issuer = mrz.getIssuingState();
                } else if (fid == 0x0001) {
                    TLVInputStream tlv = new TLVInputStream(new ByteArrayInputStream(dg1));
                    tlv.skipToTag(0x5F02);
                    tlv.readLength();
                    TLVInputStream holder = new TLVInputStream(new ByteArrayInputStream(tlv.readValue()));
                    while (holder.available() > 0) {
                        int tag = holder.readTag();
                        holder.readLength();
                        byte[] value = holder.readValue();
                        if (tag == 0x5F03) {
                            issuer = new String(value, StandardCharsets.ISO_8859_1);
                        } else if (tag == 0x5F0B) {
                            String ddMMyyyy = Hex.bytesToHexString(value);
                            expiry = ddMMyyyy.substring(4) + ddMMyyyy.substring(2, 4) + ddMMyyyy.substring(0, 2);
                        }
                    }
                    type = "D";
                }
            }
        } catch (IOException | RuntimeException e) {
            return "STATUS_BAD_BIODATA";
        }
        if (type == null || expiry == null || issuer == null) {
            return "STATUS_BAD_BIODATA";
        }
        if (!Arrays.asList(DOCTYPES.split(",")).contains(type)) {
            return "STATUS_BAD_BIODATA_DOCTYPE";
        }
        if (expiry.compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0) {
            return "STATUS_BAD_BIODATA_EXPIRY";
        }
        if (!issuers.isEmpty() && !issuers.contains(issuer)) {
            return "STATUS_BAD_BIODATA_ISSUER";
        }
        return null;
    }

    /** Whether the face map is what the face session makes: Base64 of an image (its JPEG). */
    static boolean isImage(String faceMap) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(faceMap))) != null;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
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
     * security.documentServer.url setting) [accessKey (default: the documentserver.accessKey setting,
     * else stand-in-access-key) [issuingCountry...]]]]; prints its join address and one activation code.
     */
    public static void main(String[] args) throws IOException {
        VerificationService service = new VerificationService(args.length > 0 ? Integer.parseInt(args[0]) : 8480,
                args.length > 1 ? args[1] : System.getProperty("security.documentServer.url", ""),
                args.length > 2 ? args[2] : System.getProperty("documentserver.accessKey", "stand-in-access-key"),
                Arrays.copyOfRange(args, Math.min(args.length, 3), args.length));
        System.out.println("join " + service.joinUrl());
        System.out.println("ntdr-init-code " + service.issueCode());
    }
}
