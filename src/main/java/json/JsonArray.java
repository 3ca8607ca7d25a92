package json;

import org.json.simple.JSONArray;

/**
 * A JSON array: a list whose items are String, Long, Double, Boolean, null, {@link JsonMap} or
 * {@link JsonArray} (as built by {@link JsonParser}).
 */
public class JsonArray extends JSONArray implements JsonValue {

    @Override
    public String toJsonString() {
        return toJSONString();
    }
}
