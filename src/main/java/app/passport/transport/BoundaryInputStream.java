package app.passport.transport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Gives the body of a MIME part that has no Content-Length: the bytes up to the CRLF that opens
 * the next "--boundary" (or "--boundary--") line. That delimiter is left unread (found through mark and reset on the
 * stream beneath, which must support them), so the multipart reader finds it next.
 */
public class BoundaryInputStream extends InputStream {

    public final InputStream in;
    public final byte[] delimiter;
    public boolean ended;

    public BoundaryInputStream(InputStream in, String boundary) {
        this.in = in;
        this.delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public int read() throws IOException {
        if (ended) {
            return -1;
        }
        in.mark(delimiter.length + 1);
        int b = in.read();
        if (b == '\r') {
            int matched = 1;
            while (matched < delimiter.length && in.read() == delimiter[matched]) {
                matched++;
            }
            // the delimiter line is "--boundary" alone or the closing "--boundary--"
            int next = matched == delimiter.length ? in.read() : 0;
            in.reset();
            if (next == '\r' || next == '\n' || next == '-' || next == -1) {
                ended = true;
                return -1;
            }
            b = in.read();
        }
        if (b == -1) {
            ended = true;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = 0;
        int c;
        while (n < len && (c = read()) != -1) {
            b[off + n++] = (byte) c;
        }
        return n == 0 ? -1 : n;
    }
}
