package json;

import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parses JSON text with json-simple. Objects become {@link JsonMap}, arrays {@link JsonArray},
 * integers {@link Long}, other numbers {@link Double}.
 */
public class JsonParser {

    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new JsonMap();
        }

        @Override
        public List creatArrayContainer() {
            return new JsonArray();
        }
    };

    /**
     * @return the parsed value, or null when the text is not valid JSON
     */
    public static Object parse(String text) {
        try {
            return new JsonParser().parseStrict(text);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * @return the parsed value
     * @throws JsonParseException when the text is not valid JSON
     */
    public Object parseStrict(String text) throws JsonParseException {
        try {
            return new JSONParser().parse(text, CONTAINERS);
        } catch (ParseException | RuntimeException e) {
            throw new JsonParseException(String.valueOf(e), e);
        }
    }
}
