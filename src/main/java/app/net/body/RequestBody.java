/*
 * Contract for an outgoing payload: its bytes written to a stream, plus its headers.
 */
package app.net.body;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface RequestBody {

    void writeTo(OutputStream out) throws IOException;

    Map<String, String> getHeaders();

}
