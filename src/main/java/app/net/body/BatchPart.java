package app.net.body;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * One request inside a $batch: written as an application/http part holding the request line
 * "METHOD path HTTP/1.1", the headers of the wrapped body, a blank line and the body.
 */
public class BatchPart implements RequestBody {

    public final String method;
    public final String path;
    public final RequestBody body;

    public BatchPart(String method, String path, RequestBody body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out);
        writer.write(method);
        writer.write(" ");
        writer.write(path);
        writer.write(" HTTP/1.1\r\n");
        for (Map.Entry<String, String> header : body.getHeaders().entrySet()) {
            writer.write(header.getKey());
            writer.write(": ");
            writer.write(header.getValue());
            writer.write("\r\n");
        }
        writer.write("\r\n");
        writer.flush();
        body.writeTo(out);
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/http");
        headers.put("Content-Transfer-Encoding", "binary");
        return headers;
    }

}
