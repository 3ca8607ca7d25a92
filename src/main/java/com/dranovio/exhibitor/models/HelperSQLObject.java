/*
 * Base class for the table-mapped models. It holds the row ID, the dirty and deleted flags and the
 * context each model reports to, and it converts between annotated fields and database rows. Table
 * and column metadata for each class is built once through sqlhelper.TableUtils and kept in a
 * static cache. getContentValues writes every column field through storeContentValue, and
 * initFromCursor does the reverse through setFieldFromCursor, matching columns by name.
 * setRecordDirty(true) and setDeleted(true) register the object with the context.
 */
package com.dranovio.exhibitor.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import orm.Relation;

public class HelperSQLObject {

    public static final String ID_COLUMN = "_id";
    /**
     * Holds one Metadata per model class, created on first use and reused afterward, so the
     * annotations are read once per class.
     */
    private static final Map<Class<?>, Metadata> metadataCache = new HashMap<>();
    protected ManagedObjectContext context;
    public long id;
    public boolean isRecordDirty;
    public boolean isDeleted;

    protected HelperSQLObject(ManagedObjectContext context) {
        this.context = context;
    }

    public static String getColumnName(Class<?> type, Field field) {

        Metadata md = getMetadata(type);
        return md.getColumnName(field);

    }

    public static String[] getColumnNames(Class<?> type) {

        Metadata md = getMetadata(type);
        return md.getColumnNames();

    }

    public static Field[] getColumnFields(Class<?> type) {

        Metadata md = getMetadata(type);
        return md.getColumnFields();

    }

    public static String getTableName(Class<?> type) {

        Metadata md = getMetadata(type);
        return md.getTableName();

    }

    /**
     * On a cache miss a new Metadata is built from the class and stored before it is returned.
     */
    private static Metadata getMetadata(Class<?> type) {

        Metadata md = metadataCache.get(type);

        if (md == null) {

            md = new Metadata(type);
            metadataCache.put(type, md);
        }

        return md;
    }

    /**
     * The instance versions pass getClass(), so a subclass gets its own table and columns rather
     * than the base class's.
     */
    public String getColumnName(Field field) {

        return getColumnName(getClass(), field);

    }

    public Field[] getColumnFields() {

        return getColumnFields(getClass());

    }

    public String getTableName() {

        return getTableName(getClass());

    }

    public static boolean isRelationship(Field field) {

        return field.getAnnotation(Relation.class) != null;

    }

    /**
     * Reads one column into a field according to the field's Java type. The branches must stay in
     * step with storeContentValue so that each value round-trips.
     */
    private void setFieldFromCursor(Field field, Cursor cursor, int index) {

        final Class<?> type = field.getType();

        try {

            // Booleans are stored as integers. Only 1 reads as true; 0, 2 or any other value reads
            // as false.
            if (type == Boolean.class || type == boolean.class) {

                int boolInt = cursor.getInt(index);
                boolean b = boolInt == 1;

                field.set(this, b);

            } else if (type == Integer.class || type == int.class) {

                int value = cursor.getInt(index);
                field.set(this, value);

            } else if (type == Long.class || type == long.class) {

                long value = cursor.getLong(index);
                field.set(this, value);

            } else if (type == Double.class || type == double.class) {

                double value = cursor.getDouble(index);
                field.set(this, value);

            } else if (type == Float.class || type == float.class) {

                float value = cursor.getFloat(index);
                field.set(this, value);

            } else if (type == String.class) {

                String value = cursor.getString(index);
                field.set(this, value);

            } else if (type == BigDecimal.class) {

                String value = cursor.getString(index);
                // A null column value reads back as null, matching how a null BigDecimal is written.
                BigDecimal value1 = value == null ? null : new BigDecimal(value);
                field.set(this, value1);

            } else if (type.isEnum()) {

                // Enums are stored by ordinal, so reordering an enum's constants changes what
                // stored numbers map to. An ordinal past the last constant throws
                // ArrayIndexOutOfBoundsException.
                int ordinal = cursor.getInt(index);
                Object[] enums = type.getEnumConstants();
                Object theVal = enums[ordinal];

                field.set(this, theVal);

            } else if (type == Date.class) {

                // Dates are stored as epoch milliseconds, with 0 standing for null, so a stored 0
                // reads back as null.
                long value = cursor.getLong(index);
                Date date = value == 0 ? null : new Date(value);

                field.set(this, date);

            } else if (HelperSQLObject.class.isAssignableFrom(type)) {

                // A related object is stored as its ID, with -1 meaning none, and is loaded
                // through the context.
                long id = cursor.getLong(index);

                HelperSQLObject relationship = null;

                if (id != -1)
                    relationship = context.findEntityByID((Class<? extends HelperSQLObject>) type, id);

                field.set(this, relationship);

            } else
                throw new IllegalArgumentException("attempting to store value for field " + " of unknown type: " + field);

        } catch (IllegalAccessException iae) {

            // An access failure is printed and the field keeps its previous value.
            iae.printStackTrace();
        }
    }

    /**
     * Writes one field into values under the given column. Each branch mirrors a branch of
     * setFieldFromCursor.
     */
    private void storeContentValue(ContentValues values, String column, Field field) {

        Class type = field.getType();

        try {

            Object value;

            if (type == Boolean.class || type == boolean.class) {

                Boolean b = (Boolean) field.get(this);
                // A null or false Boolean is written as 0, and true as 1.
                value = Boolean.TRUE.equals(b) ? 1 : 0;

                values.put(column, (Integer) value);

            } else if (type == Integer.class || type == int.class) {

                value = field.get(this);
                values.put(column, (Integer) value);

            } else if (type == Long.class || type == long.class) {

                value = field.get(this);
                values.put(column, (Long) value);

            } else if (type == Double.class || type == double.class) {

                value = field.get(this);
                values.put(column, (Double) value);

            } else if (type == Float.class || type == float.class) {

                value = field.get(this);
                values.put(column, (Float) value);

            } else if (type == String.class) {

                value = field.get(this);
                String str = (String) value;
                // Strings are trimmed before writing; null stays null.
                if (str != null)
                    str = str.trim();

                values.put(column, str);

            } else if (type.isEnum()) {

                value = field.get(this);
                Enum theEnum = (Enum) value;
                // A null enum is written as ordinal 0, so it reads back as the first constant, not
                // as null.
                Object valueOut = theEnum != null ? theEnum.ordinal() : 0;

                values.put(column, (Integer) valueOut);

            } else if (type == Date.class) {

                value = field.get(this);
                Date date = (Date) value;
                // A null Date is written as 0, which setFieldFromCursor turns back into null.
                Object valueOut = date != null ? date.getTime() : 0;

                values.put(column, (Long) valueOut);

            } else if (type == BigDecimal.class) {

                // A null BigDecimal field is written as a null column value.
                Object raw = field.get(this);
                // The value is parsed through its text form and written as text, so 12.50 is
                // stored as "12.50".
                values.put(column, raw == null ? null : new BigDecimal(raw.toString()).toString());

            } else if (HelperSQLObject.class.isAssignableFrom(type)) {

                HelperSQLObject relationship = (HelperSQLObject) field.get(this);

                // -1 marks no related object, the same marker setFieldFromCursor checks for.
                long id = -1;

                if (relationship != null)
                    id = relationship.getID();

                values.put(column, id);

            } else {

                throw new IllegalArgumentException("attempting to store value for field " + " of unknown type: " + field);
            }

        } catch (IllegalAccessException e) {

            e.printStackTrace();
        }

    }

    /**
     * Adds one entry per column field, keyed by the column name taken from the cached metadata.
     */
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        for (Field field : getColumnFields()) {

            storeContentValue(values, getColumnName(field), field);

        }

        return values;
    }

    public boolean getDeleted() {

        return isDeleted;
    }

    public long getID() {

        return id;
    }

    /**
     * _id is read first if the cursor has it. Each column field is then set only when the cursor
     * has that column, so fields missing from a narrower query keep their values.
     */
    public void initFromCursor(Cursor cursor) {

        int columnIndex = cursor.getColumnIndex(ID_COLUMN);
        if (columnIndex != -1)
            setID(cursor.getLong(columnIndex));

        for (Field field : getColumnFields()) {

            String fColumnName = getColumnName(field);
            columnIndex = cursor.getColumnIndex(fColumnName);

            if (columnIndex != -1)
                setFieldFromCursor(field, cursor, columnIndex);

        }
    }

    public boolean isRecordDirty() {

        return isRecordDirty;
    }

    public void setDeleted(boolean isDeleted) {

        this.isDeleted = isDeleted;

        if (isDeleted)
            context.addDeletedObject(this);
    }

    public void setID(long id) {

        this.id = id;
    }

    /**
     * Only true calls the context; setting false just clears the flag.
     */
    public void setRecordDirty(boolean isRecordDirty) {

        this.isRecordDirty = isRecordDirty;

        if (isRecordDirty)
            context.addUpdatedObject(this);

    }

    /**
     * A per-class cache of the table name, the column fields, the column names and a map from
     * field to column, all filled once in the constructor.
     */
    private static class Metadata {

        private final Field[] columnFields;
        private final String tableName;
        private final Map<Field, String> columnNameCache = new HashMap<Field, String>();
        private final String[] columnNames;

        public Metadata(Class<?> type) {

            this.tableName = sqlhelper.TableUtils.getTableName(type);

            columnFields = sqlhelper.TableUtils.getColumnFields(type);

            List<String> columns = new ArrayList<>();

            for (Field field : columnFields) {

                String column = sqlhelper.TableUtils.getColumnName(type, field);
                columnNameCache.put(field, column);
                columns.add(column);
            }

            // columnNames follows the order of columnFields, so index i in one array matches index
            // i in the other.
            columnNames = columns.toArray(new String[columns.size()]);
        }

        public Field[] getColumnFields() {

            return columnFields;

        }

        public String getColumnName(Field field) {

            return columnNameCache.get(field);
        }

        public String[] getColumnNames() {

            return columnNames;
        }

        public String getTableName() {

            return tableName;
        }
    }
}
