package common.json.writer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.logging.Level;

/**
 * Writes log data as JSON. A {@link Level} is written by its name ("SEVERE"), as Gson cannot
 * reach into java.util.logging's fields.
 */
public class LogSerializer {

    private final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Level.class, new JsonSerializer<Level>() {
                @Override
                public JsonElement serialize(Level src, Type typeOfSrc, JsonSerializationContext context) {
                    return new JsonPrimitive(src.getName());
                }
            })
            .create();

    public String serialize(Object object) {
        return gson.toJson(object);
    }
}
