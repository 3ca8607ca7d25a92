package json;

import org.json.simple.JSONObject;

/**
 * A JSON object: a map from key to value, where values are String, Long, Double, Boolean,
 * null, {@link JsonMap} or {@link JsonArray} (as built by {@link JsonParser}).
 */
public class JsonMap extends JSONObject implements JsonValue {

    @Override
    public String toJsonString() {
        return toJSONString();
    }
}
