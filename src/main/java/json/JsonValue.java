package json;

import org.json.simple.JSONAware;

/**
 * A parsed JSON container (object or array) that can write itself back as JSON text.
 * The common supertype of {@link JsonMap} and {@link JsonArray}.
 */
public interface JsonValue extends JSONAware {

    /**
     * @return this value as JSON text
     */
    String toJsonString();
}
