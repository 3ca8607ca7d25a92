package predicate;

import com.dranovio.exhibitor.models.HelperSQLObject;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sqlhelper.TableUtils;

/**
 * In-memory filter for cached model objects, built from a predicate string such as
 * {@code "dirty=1 status=2"}, {@code "type = pdf"}, {@code "notes!=null"} or
 * {@code "firstName=\"Ann\" lastName=\"Lee\""}. Every term must hold:
 * <ul>
 * <li>{@code name=value} / {@code name!=value}: name is a column name or a public field name
 * (case-insensitive). A value in double quotes is taken as written; an unquoted value runs to the
 * next term or the end, trimmed, and {@code null} means no value. Booleans compare as 1/0 or
 * true/false, numbers, dates (milliseconds), enums (ordinal or name) and related objects (row ID)
 * numerically, strings exactly.</li>
 * <li>a word with no operator, such as {@code "Order~"}: some text column contains it, ignoring
 * case.</li>
 * </ul>
 */
public class PredicateMatcher {

    private static final Pattern COMPARISON = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)\\s*(!=|=)\\s*");
    private static final Pattern NEXT_COMPARISON = Pattern.compile("\\s[A-Za-z_][A-Za-z0-9_]*\\s*(!=|=)");

    private final List<Term> terms = new ArrayList<>();
    private final Map<Class<?>, Map<String, Field>> fieldsByClass = new HashMap<>();

    public PredicateMatcher(String predicate, Class<?> type) {
        parse(predicate != null ? predicate : "");
        fieldsFor(type);
    }

    /**
     * True when the object satisfies every term of the predicate.
     */
    public boolean matches(Object object) {
        if (object == null) {
            return false;
        }
        Map<String, Field> fields = fieldsFor(object.getClass());
        for (Term term : terms) {
            if (!term.matches(object, fields)) {
                return false;
            }
        }
        return true;
    }

    private void parse(String predicate) {
        int pos = 0;
        int length = predicate.length();
        while (pos < length) {
            if (Character.isWhitespace(predicate.charAt(pos))) {
                pos++;
                continue;
            }
            Matcher comparison = COMPARISON.matcher(predicate).region(pos, length);
            if (comparison.lookingAt()) {
                pos = comparison.end();
                String value;
                boolean quoted = pos < length && predicate.charAt(pos) == '"';
                if (quoted) {
                    int close = predicate.indexOf('"', pos + 1);
                    int end = close < 0 ? length : close;
                    value = predicate.substring(pos + 1, end);
                    pos = close < 0 ? length : close + 1;
                } else {
                    Matcher next = NEXT_COMPARISON.matcher(predicate).region(pos, length);
                    int end = next.find() ? next.start() : length;
                    value = predicate.substring(pos, end).trim();
                    pos = end;
                }
                terms.add(new Comparison(comparison.group(1), "!=".equals(comparison.group(2)),
                        quoted || !"null".equals(value) ? value : null));
            } else {
                int end = pos;
                while (end < length && !Character.isWhitespace(predicate.charAt(end))) {
                    end++;
                }
                terms.add(new TextSearch(predicate.substring(pos, end)));
                pos = end;
            }
        }
    }

    /**
     * Column names and public field names of the class, lower-cased; a column name wins over a
     * field of the same name.
     */
    private synchronized Map<String, Field> fieldsFor(Class<?> type) {
        Map<String, Field> fields = fieldsByClass.get(type);
        if (fields == null) {
            fields = new HashMap<>();
            for (Field field : type.getFields()) {
                fields.put(field.getName().toLowerCase(Locale.US), field);
            }
            for (Field field : TableUtils.getColumnFields(type)) {
                fields.put(TableUtils.getColumnName(type, field).toLowerCase(Locale.US), field);
            }
            fieldsByClass.put(type, fields);
        }
        return fields;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private interface Term {
        boolean matches(Object object, Map<String, Field> fields);
    }

    private static final class Comparison implements Term {

        private final String name;
        private final boolean negated;
        private final String value;

        Comparison(String name, boolean negated, String value) {
            this.name = name.toLowerCase(Locale.US);
            this.negated = negated;
            this.value = value;
        }

        @Override
        public boolean matches(Object object, Map<String, Field> fields) {
            Field field = fields.get(name);
            if (field == null) {
                return false;
            }
            return equal(read(field, object)) != negated;
        }

        private boolean equal(Object actual) {
            if (value == null || actual == null) {
                return value == null && actual == null;
            }
            if (actual instanceof String) {
                return actual.equals(value);
            }
            if (actual instanceof Enum) {
                Enum<?> constant = (Enum<?>) actual;
                return constant.name().equals(value) || numberEquals(BigDecimal.valueOf(constant.ordinal()));
            }
            if (actual instanceof Boolean) {
                boolean wanted = "1".equals(value) || "true".equalsIgnoreCase(value);
                boolean known = wanted || "0".equals(value) || "false".equalsIgnoreCase(value);
                return known && (Boolean) actual == wanted;
            }
            if (actual instanceof Date) {
                return numberEquals(BigDecimal.valueOf(((Date) actual).getTime()));
            }
            if (actual instanceof HelperSQLObject) {
                return numberEquals(BigDecimal.valueOf(((HelperSQLObject) actual).getID()));
            }
            if (actual instanceof BigDecimal) {
                return numberEquals((BigDecimal) actual);
            }
            if (actual instanceof Number) {
                return numberEquals(new BigDecimal(actual.toString()));
            }
            return actual.toString().equals(value);
        }

        private boolean numberEquals(BigDecimal actual) {
            try {
                return actual.compareTo(new BigDecimal(value)) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    private static final class TextSearch implements Term {

        private final String text;

        TextSearch(String text) {
            this.text = text.toLowerCase(Locale.US);
        }

        @Override
        public boolean matches(Object object, Map<String, Field> fields) {
            for (Field field : TableUtils.getColumnFields(object.getClass())) {
                Object actual = read(field, object);
                if (actual instanceof String && ((String) actual).toLowerCase(Locale.US).contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }
}
