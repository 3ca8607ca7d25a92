/*
 * Maps a filter group row to the FilterGroup table and exposes its column names both as Columns
 * constants and as the COLUMNS array. getFilterGroup finds a group through the context by uid,
 * event ID and name. When none matches, it calls createNewFilterGroup, which sets those three
 * fields, marks the row dirty, adds it to the context and saves.
 */
package com.dranovio.exhibitor.models;

import orm.Column;
import orm.Table;

@Table(name = "FilterGroup")
public class FilterGroup extends HelperSQLObject {

    public static String[] COLUMNS = {Columns.UID, Columns.NAME, Columns.EVENTID, Columns.SEQUENCE, Columns.TYPE};

    @Column(name = "eventId")
    public String eventId;

    @Column(name = "name")
    public String name;

    @Column(name = "sequence")
    public long sequence;

    @Column(name = "uid")
    public String uid;

    @Column(name = "type")
    public String type;

    public static class Columns {

        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String EVENTID = "eventId";
        public static final String SEQUENCE = "sequence";
        public static final String TYPE = "type";
    }

    public FilterGroup(ManagedObjectContext objectContext) {

        super(objectContext);
    }

    /**
     * sequence and type keep their defaults, 0 and null, until they are set later.
     */
    private static FilterGroup createNewFilterGroup(ManagedObjectContext objectContext, String uid, String eventId, String name) {
        FilterGroup filterGroup = new FilterGroup(objectContext);
        filterGroup.setUid(uid);
        filterGroup.setEventId(eventId);
        filterGroup.setName(name);
        filterGroup.setRecordDirty(true);

        objectContext.addObject(filterGroup);
        objectContext.save();

        return filterGroup;
    }

    /**
     * Unlike FilterFont, the lookup includes name, so the same uid and event with a different name
     * goes to the creation path.
     */
    public static FilterGroup getFilterGroup(ManagedObjectContext objectContext, String uid, String eventId, String name) {

        FilterGroup filterGroup = objectContext.findFilterGroupByUid(uid, eventId, name);

        if (filterGroup == null) {

            filterGroup = createNewFilterGroup(objectContext, uid, eventId, name);

        }

        return filterGroup;
    }

    public String getEventId() {

        return eventId;
    }

    public String getName() {

        return name;
    }

    public long getSequence() {

        return sequence;
    }

    public String getType() {

        return type;
    }

    public String getUid() {

        return uid;
    }

    public void setEventId(String eventId) {

        this.eventId = eventId;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setSequence(long sequence) {

        this.sequence = sequence;
    }

    public void setType(String type) {

        this.type = type;
    }

    public void setUid(String uid) {

        this.uid = uid;
    }

}
