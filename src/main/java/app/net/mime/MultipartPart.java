/*
 * Splits a multipart/mixed part into its child parts. The boundary comes from the full
 * Content-Type. The loop then skips lines to each delimiter and reads that child's headers. It
 * bounds the child's body by Content-Length or by the next boundary, parses it through parsePart,
 * and stops at the closing delimiter. Children are kept in the order they appear.
 */
package app.net.mime;

import app.passport.transport.BoundaryInputStream;
import app.passport.transport.LimitedInputStream;
import app.passport.transport.LineReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultipartPart extends MimePart {

    public final List<MimePart> parts = new LinkedList<>();

    public MultipartPart(Map<String, List<String>> headers,
                         InputStream in) throws IOException {
        super(headers);

        String type = getContentType(headers, true);
        if (type == null || !type.startsWith("multipart/mixed")) {
            throw new IllegalArgumentException("Not a multipart/mixed MIME part");
        }

        String boundary = null;
        // The first parameter that starts with "boundary" and splits into exactly two pieces on
        // '=' is used. boundary="abc" yields abc once the quotes are stripped, while a value
        // containing '=' splits into more pieces and is passed over.
        for (String header : type.split(";")) {
            header = header.trim();
            if (header.startsWith("boundary")) {
                String[] split = header.split("=");
                if (split.length == 2) {
                    boundary = split[1].trim();
                    if (boundary.length() >= 2 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                    break;
                }
            }
        }
        if (boundary == null) {
            throw new IllegalArgumentException(
                    "Unable to parse boundary from header: " + type);
        }

        while (true) {
            // Skip until the next boundary
            LineReader lineReader = new LineReader(in);
            String b = "--" + boundary;
            String br = "--" + boundary + "--";
            String line;
            boolean found = true;
            // Preamble text, and any bytes left after the previous child such as its trailing
            // CRLF, are skipped here until a delimiter line.
            while ((line = lineReader.readLine()) != null) {
                System.out.println("Checking possible boundary line: " + line);
                if (line.equals(b)) {
                    found = true;
                    break;
                } else if (line.equals(br)) {
                    found = false;
                    break;
                }
            }

            // Running out of input before the closing delimiter "--boundary--" throws rather than
            // returning a partial list.
            if (line == null) {
                throw new IllegalArgumentException(
                        "Malformed MIME content while searching for boundary");
            }

            // The closing boundary ends the multipart content
            if (!found) {
                break;
            }

            // The child's header block starts right after the delimiter line and ends at its blank
            // line.
            Map<String, List<String>> partHeaders = parseHeaders(in);
            long length = contentLength(partHeaders);
            InputStream stream;
            if (-1 == length) {
                // Content-Length header is absent, read until the next boundary
                stream = new BoundaryInputStream(in, boundary);
            } else {
                stream = new LimitedInputStream(in, length);
            }
            MimePart part = parsePart(partHeaders, stream);
            this.parts.add(part);
        }

    }

}
