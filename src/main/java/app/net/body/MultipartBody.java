/*
 * Builds a multipart/mixed body from the parts list. Each part is written after a delimiter line
 * and its own headers, and a final delimiter closes the whole body. getHeaders advertises the same
 * random boundary, so writeTo and the Content-Type agree.
 */
package app.net.body;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MultipartBody implements RequestBody {

    public final String boundary = UUID.randomUUID().toString();

    public final List<RequestBody> parts = new LinkedList<>();

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Delimiters and header lines go through this writer in the platform default charset,
        // while part bodies are written straight to the underlying stream.
        Writer writer = new OutputStreamWriter(out);
        for (RequestBody body : parts) {
            writer.write("\r\n");
            writer.write("--");
            writer.write(boundary);
            writer.write("\r\n");
            for (Map.Entry<String, String> header : body.getHeaders().entrySet()) {
                writer.write(header.getKey());
                writer.write(": ");
                writer.write(header.getValue());
                writer.write("\r\n");
            }
            writer.write("\r\n");
            // The writer buffers, so it must be flushed before each part's bytes; otherwise the
            // headers could land after the body in out.
            writer.flush();
            body.writeTo(out);
        }
        // With one part the output is CRLF--B CRLF headers CRLF body CRLF--B--CRLF; an empty list
        // yields only this closing delimiter.
        writer.write("\r\n");
        writer.write("--");
        writer.write(boundary);
        writer.write("--");
        writer.write("\r\n");
        writer.flush();
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "multipart/mixed; boundary=" + boundary);
        return headers;
    }

}
