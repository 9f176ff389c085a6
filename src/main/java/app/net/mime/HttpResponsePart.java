/*
 * Parses a MIME part that holds an embedded HTTP response: a status line, a header block and an
 * optional body. The status line fills statusCode and statusMessage. The headers are read with
 * parseHeaders from the same stream, and a body with a positive Content-Length is parsed
 * recursively through parsePart.
 */
package app.net.mime;

import app.passport.transport.LimitedInputStream;
import app.passport.transport.LineReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpResponsePart extends MimePart {

    public MimePart body;

    public final int statusCode;
    public String statusMessage;

    public HttpResponsePart(Map<String, List<String>> headers,
                            InputStream in) throws IOException {
        super(headers);

        LineReader lineReader = new LineReader(in);
        String status = lineReader.readLine();
        if (!status.startsWith("HTTP/1.1")) {
            throw new IllegalArgumentException("Embedded HTTP response invalid");
        }

        // For "HTTP/1.1 404 Not Found" the code is 404, and the tokens after it are rejoined with
        // single spaces into "Not Found". "HTTP/1.1 204" gives a null message, and a non-numeric
        // code throws NumberFormatException.
        String[] split = status.split(" ");
        if (split.length < 2) {
            throw new IllegalArgumentException("Embedded HTTP response invalid");
        }

        int code = Integer.parseInt(split[1]);
        String message;
        if (split.length < 3) {
            message = null;
        } else if (split.length == 3) {
            message = split[2];
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 2; i < (split.length - 1); i++) {
                sb.append(split[i]);
                sb.append(" ");
            }
            sb.append(split[split.length - 1]);
            message = sb.toString();
        }

        this.statusCode = code;
        this.statusMessage = message;

        Map<String, List<String>> bodyHeaders = parseHeaders(in);
        long length = contentLength(bodyHeaders);
        // An absent or zero Content-Length leaves body null; otherwise the child parser reads
        // through a LimitedInputStream built with that length.
        if (length > 0) {
            InputStream stream = new LimitedInputStream(in, length);
            this.body = parsePart(bodyHeaders, stream);
        }
    }

}
