/*
 * Base for parsed MIME parts, holding each part's headers as lists of values by name. The static
 * helpers read a header block and pick out Content-Length and Content-Type. parsePart dispatches
 * on that type to a subclass constructor. HttpResponsePart and MultipartPart call back into
 * parseHeaders and parsePart, so nested content is parsed recursively from one stream.
 */
package app.net.mime;

import app.passport.transport.LineReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class MimePart {

    public final Map<String, List<String>> headers;

    public MimePart(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    /**
     * Header names are stored as written, so later lookups match only the exact spelling, such as
     * "Content-Type". Reading stops at the first empty line, and end of stream before it throws
     * IllegalArgumentException.
     */
    public static Map<String, List<String>> parseHeaders(InputStream in) throws IOException {
        HashMap<String, List<String>> headers = new HashMap<>();
        LineReader lineReader = new LineReader(in);

        while (true) {
            String line = lineReader.readLine();
            if (line == null) {
                throw new IllegalArgumentException("Malformed MIME content while parsing headers");
            } else if (line.isEmpty()) {
                break;
            }

            // Lines without a ':' are skipped, and the value is everything after the first ':';
            // repeated names collect all their values in order.
            String[] parts = line.split(":", 2);
            if (parts.length == 2) {
                String name = parts[0].trim();
                String value = parts[1].trim();
                List<String> values = headers.get(name);
                if (values == null) {
                    values = new ArrayList<>(1);
                    headers.put(name, values);
                }
                values.add(value);
            }
        }

        return headers;
    }

    /**
     * The last value wins: two Content-Length headers of 10 and 20 give 20. An absent header gives
     * -1, and a non-numeric value throws NumberFormatException.
     */
    public static long contentLength(Map<String, List<String>> headers) {
        if (headers.containsKey("Content-Length")) {
            List<String> header = headers.get("Content-Length");
            if (header.size() > 0) {
                String length = header.get(header.size() - 1);
                if (length != null) {
                    return Long.parseLong(length);
                }
            }
        }
        return -1;
    }

    /**
     * Only the first Content-Type value is used. With keep false, "multipart/mixed; boundary=abc"
     * becomes "multipart/mixed"; keep true returns it whole so the boundary can be read.
     */
    public static String getContentType(Map<String, List<String>> headers, boolean keep) {
        if (headers.containsKey("Content-Type")) {
            String type = headers.get("Content-Type").get(0);
            if (!keep && type.contains(";")) {
                return type.split(";")[0];
            }
            return type;
        }
        return null;
    }

    public static MimePart parsePart(Map<String, List<String>> headers,
                                     InputStream in) throws IOException {
        // Types are compared case-sensitively here, so "IMAGE/PNG" is rejected even though
        // BitmapPart itself matches types ignoring case.
        String type = getContentType(headers, false);
        if (type == null) {
            throw new IllegalArgumentException(
                    "No Content-Type header, unable to determine type of MIME part");
        } else if ("application/http".equals(type)) {
            return new HttpResponsePart(headers, in);
        } else if ("application/json".equals(type)) {
            try {
                return new JsonPart(headers, in);
            } catch (JSONException e) {
                throw new IOException("Unable to parse JSON response", e);
            }
        } else if ("image/jpeg".equals(type)
                || "image/png".equals(type)
                || "image/jp2".equals(type)
                || "image/jpeg2000".equals(type)
                || "image/x-wsq".equals(type)) {
            return new BitmapPart(headers, in);
        } else if (type.startsWith("multipart/mixed")) {
            return new MultipartPart(headers, in);
        }
        throw new IllegalArgumentException("Unknown content type: " + type);
    }

}
