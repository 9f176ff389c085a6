/*
 * Sends one log message as a JSON request body. The constructor wraps the message in a single
 * LogEntry in the public entries list. writeTo serializes that whole list with Gson as a UTF-8
 * JSON array, and getHeaders labels it as JSON. Byte arrays inside the entries are written as
 * Base64 strings through the nested adapter.
 */
package app.net.body;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import app.document.verification.LogEntry;
import app.document.verification.LogMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogMessageBody implements RequestBody {

    public final List<LogEntry<LogMessage>> entries = new ArrayList<>();

    public LogMessageBody(LogMessage message) {
        // The entry is stamped with the wall-clock time at construction, not at write time, so a
        // body written later still carries its creation time.
        entries.add(new LogEntry<>(message.getIdentifier().toString(), "1",
                System.currentTimeMillis(), "LogMessage", message));
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Without this adapter Gson would write a byte[] as a JSON array of numbers; with it the
        // bytes 1, 2, 3 become the string "AQID".
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(byte[].class, new Base64ByteArrayAdapter())
                .create();
        out.write(gson.toJson(entries).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    public static class Base64ByteArrayAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // NO_WRAP keeps the Base64 text on one line with no trailing newline, so it stays a
            // plain JSON string value.
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }

    }

}
