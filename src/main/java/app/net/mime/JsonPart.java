/*
 * Reads the whole part as text in the platform default charset and parses it as a single JSON
 * object.
 */
package app.net.mime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPart extends MimePart {

    public final JSONObject json;

    public JsonPart(Map<String, List<String>> headers,
                    InputStream in) throws IOException, JSONException {
        super(headers);

        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        // Lines are joined without their line breaks, which in JSON are only whitespace between
        // tokens. Text whose top level is not an object makes the constructor throw JSONException.
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        this.json = new JSONObject(sb.toString());
    }

}
