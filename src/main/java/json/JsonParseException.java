package json;

/**
 * Thrown by {@link JsonParser#parseStrict(String)} when the text is not valid JSON.
 */
public class JsonParseException extends Exception {

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
