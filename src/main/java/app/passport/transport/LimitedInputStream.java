package app.passport.transport;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gives at most length bytes of the stream beneath (a body of known Content-Length), leaving what
 * follows unread. Closing it does not close the stream beneath.
 */
public class LimitedInputStream extends FilterInputStream {

    public long remaining;
    public long markedRemaining = -1;

    public LimitedInputStream(InputStream in, long length) {
        super(in);
        this.remaining = length;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = in.read();
        if (b != -1) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(Math.min(n, remaining));
        remaining -= skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(in.available(), remaining);
    }

    @Override
    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
        markedRemaining = remaining;
    }

    @Override
    public synchronized void reset() throws IOException {
        // a mark set on the stream beneath by someone else is not this stream's
        if (markedRemaining < 0) {
            throw new IOException("Mark not set");
        }
        in.reset();
        remaining = markedRemaining;
    }

    @Override
    public void close() {
    }
}
