/*
 * Sends the bytes of an input stream as an application/octet-stream body, copying them in
 * 10240-byte chunks until the stream reports no more data.
 */
package app.net.body;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class StreamBody implements RequestBody {

    public InputStream stream;

    public StreamBody(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buf = new byte[10240];
        int len;
        while ((len = stream.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        // Rewinding lets the same body be written again; the stream must support reset back to its
        // start.
        stream.reset();
        out.flush();
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream");
        return headers;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // The wrapped stream is closed only when this object is finalized.
        stream.close();
    }

}
