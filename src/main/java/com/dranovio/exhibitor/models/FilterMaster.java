/*
 * Maps a filter master row, which ties a filter to a group and a show by groupUid and show_id, to
 * the FilterMaster table. COLUMNS lists its eight column names from the Columns constants.
 * getFilterMaster looks the row up through the context by uid, group, type and show ID. When
 * nothing matches, createNewFilterMaster sets uid, group, show ID and name, marks the row dirty,
 * adds it to the context and saves.
 */
package com.dranovio.exhibitor.models;

import orm.Column;
import orm.Table;

@Table(name = "FilterMaster")
public class FilterMaster extends HelperSQLObject {

    public static String[] COLUMNS = {Columns.UID, Columns.NAME, Columns.GROUPUID, Columns.SHOW_ID, Columns.SEQUENCE, Columns.TYPE, Columns.ISBANNER, Columns.ISEDITABLE};

    @Column(name = "groupUid")
    public String groupUid;

    @Column(name = "isBanner")
    public boolean isBanner;

    @Column(name = "isEditable")
    public boolean isEditable;

    @Column(name = "name")
    public String name;

    @Column(name = "sequence")
    public long sequence;

    @Column(name = "show_id")
    public String show_id;

    @Column(name = "uid")
    public String uid;

    @Column(name = "type")
    public String type;

    public static class Columns {

        public static final String UID = "uid";
        public static final String NAME = "name";
        public static final String GROUPUID = "groupUid";
        public static final String SHOW_ID = "show_id";
        public static final String SEQUENCE = "sequence";
        public static final String TYPE = "type";
        public static final String ISBANNER = "isBanner";
        public static final String ISEDITABLE = "isEditable";
    }

    public FilterMaster(ManagedObjectContext objectContext) {

        super(objectContext);
    }

    /**
     * The group argument is named groupId here but is stored as groupUid. type, sequence and both
     * flags keep their defaults: null, 0 and false.
     */
    private static FilterMaster createNewFilterMaster(ManagedObjectContext objectContext, String uid, String groupId, String name, String show_id) {
        FilterMaster filterMaster = new FilterMaster(objectContext);
        filterMaster.setUid(uid);
        filterMaster.setGroupUid(groupId);
        filterMaster.setShowId(show_id);
        filterMaster.setName(name);
        filterMaster.setRecordDirty(true);

        objectContext.addObject(filterMaster);
        objectContext.save();

        return filterMaster;
    }

    /**
     * name is not part of the lookup and is used only when a new row is created. type is used only
     * for the lookup.
     */
    public static FilterMaster getFilterMaster(ManagedObjectContext objectContext, String uid, String groupId, String name, String type, String show_id) {

        FilterMaster filterMaster = objectContext.findFilterMasterByUid(uid, groupId, type, show_id);

        if (filterMaster == null) {

            filterMaster = createNewFilterMaster(objectContext, uid, groupId, name, show_id);

        }

        return filterMaster;
    }

    public String getGroupUid() {

        return groupUid;
    }

    /**
     * The boolean accessors use the getIsX and setIsX form, matching the field names isBanner and
     * isEditable.
     */
    public boolean getIsBanner() {

        return isBanner;
    }

    public boolean getIsEditable() {

        return isEditable;
    }

    public String getName() {

        return name;
    }

    public long getSequence() {

        return sequence;
    }

    /**
     * The show ID is exposed as getShowId and setShowId, while the field and column keep the
     * underscore form show_id.
     */
    public String getShowId() {

        return show_id;
    }


    public String getType() {

        return type;
    }

    public String getUid() {

        return uid;
    }

    public void setGroupUid(String groupUid) {

        this.groupUid = groupUid;
    }

    public void setIsBanner(boolean isBanner) {

        this.isBanner = isBanner;
    }

    public void setIsEditable(boolean isEditable) {

        this.isEditable = isEditable;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setSequence(long sequence) {

        this.sequence = sequence;
    }

    public void setShowId(String show_id) {

        this.show_id = show_id;
    }


    public void setType(String type) {

        this.type = type;
    }

    public void setUid(String uid) {

        this.uid = uid;
    }
}
