/*
 * Base for two-column link rows: a subclass lists its columns in a JoinColumns annotation, and
 * getID and setID turn a referenced class into that column's position to read or write id_0 or
 * id_1. getIdIndex finds the position and caches it per instance. The static getJoinColumns
 * reorders the same annotation around a chosen class.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.HelperSQLObject;
import com.dranovio.exhibitor.models.ManagedObjectContext;

import java.util.HashMap;
import java.util.Map;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.JoinIndex;

public abstract class LinkTable extends HelperSQLObject {
    /**
     * Per-instance cache from referenced class to column position; only positions that were found
     * are stored.
     */
    private Map<Class<?>, Integer> indexMap;

    // Returns both join columns, with the one referencing the given class first.
    public static JoinColumn[] getJoinColumns(Class<? extends LinkTable> clazz,
                                              Class<?> primaryIdForRemoteObjectClass) {
        JoinColumns joinColumns = clazz.getAnnotation(JoinColumns.class);

        if (joinColumns != null) {
            JoinColumn[] value = joinColumns.value();

            // Assumes at least two columns: with fewer this throws ArrayIndexOutOfBoundsException,
            // and any columns beyond two are ignored.
            JoinColumn object1 = value[0];
            JoinColumn object2 = value[1];

            if (object1.references() == primaryIdForRemoteObjectClass) {
                return new JoinColumn[] { object1, object2 };
            } else {
                // Also reached when neither column references the class, so the second column then
                // comes first.
                return new JoinColumn[] { object2, object1 };
            }
        } else {
            return null;
        }
    }

    public LinkTable(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
        indexMap = new HashMap<>();
    }

    private int getIdIndex(Class<?> remoteClass) {
        if (!indexMap.containsKey(remoteClass)) {
            JoinColumns joinColumns = getClass().getAnnotation(JoinColumns.class);

            if (joinColumns != null) {
                JoinColumn[] value = joinColumns.value();

                if (value != null) {
                    for (int i = 0; i < value.length; i++) {
                        Class<?> references = value[i].references();

                        // The comparison is by identity, so a subclass of the referenced class
                        // does not match, and if a class appeared twice the first position would
                        // win.
                        if (remoteClass == references) {
                            indexMap.put(remoteClass, i);

                            return i;
                        }
                    }
                }
            }

            // Misses are not cached, so an unknown class rescans the annotation on each call.
            return -1;
        } else {
            return indexMap.get(remoteClass);
        }
    }

    @JoinIndex(joinColumnIndex = 0)
    public long id_0;

    @JoinIndex(joinColumnIndex = 1)
    public long id_1;

    public long getID(Class<? extends HelperSQLObject> clazz) {
        switch (getIdIndex(clazz)) {
            case 0:
                return id_0;
            case 1:
                return id_1;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void setID(Class<? extends HelperSQLObject> clazz, long value) {
        switch (getIdIndex(clazz)) {
            case 0:
                id_0 = value;
                break;
            case 1:
                id_1 = value;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }
}
