package sqlhelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import orm.Column;
import orm.JoinColumns;
import orm.JoinIndex;
import orm.Table;

/**
 * Reads the ORM annotations of a model or link class by reflection: its table name, the fields
 * stored as columns and each field's column name.
 */
public final class TableUtils {

    private TableUtils() {
    }

    /**
     * The name given by the class's {@link Table} annotation, or null when it has none.
     */
    public static String getTableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : null;
    }

    /**
     * The public fields, inherited ones included, that carry {@link Column} or {@link JoinIndex}.
     */
    public static Field[] getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(JoinIndex.class)) {
                fields.add(field);
            }
        }
        return fields.toArray(new Field[fields.size()]);
    }

    /**
     * A {@link Column} field's name attribute; for a {@link JoinIndex} field, the name of the
     * type's {@link JoinColumns} entry at its index. Null for any other field.
     */
    public static String getColumnName(Class<?> type, Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
            return column.name();
        }
        JoinIndex joinIndex = field.getAnnotation(JoinIndex.class);
        JoinColumns joinColumns = type.getAnnotation(JoinColumns.class);
        if (joinIndex != null && joinColumns != null) {
            return joinColumns.value()[joinIndex.joinColumnIndex()].name();
        }
        return null;
    }
}
