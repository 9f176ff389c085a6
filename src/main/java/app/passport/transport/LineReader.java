package app.passport.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads lines one byte at a time, so the stream stands right after the line just read and the
 * caller can go on reading the rest (a body) from the same stream.
 */
public class LineReader {

    public final InputStream in;

    public LineReader(InputStream in) {
        this.in = in;
    }

    /**
     * Returns the next line without its "\n" or "\r\n", or null at the end of the stream.
     */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length;
        if (length > 0 && bytes[length - 1] == '\r') {
            length--;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }
}
