/*
 * Maps a filter font row, with a uid, a master uid, an icon code and a colour code, to the
 * FilterFont table. getFilterFont looks up a row by uid and master uid through the context. When
 * nothing matches, createNewFilterFont builds the font, marks it dirty, adds it to the context and
 * saves.
 */
package com.dranovio.exhibitor.models;

import orm.Column;
import orm.Table;

@Table(name = "FilterFont")
public class FilterFont extends HelperSQLObject {

    @Column(name = "colorCode")
    public String colorCode;

    @Column(name = "fontAwesomeCode")
    public String fontAwesomeCode;

    @Column(name = "masterUid")
    public String masterUid;

    @Column(name = "uid")
    public String uid;

    public FilterFont(ManagedObjectContext context) {

        super(context);
    }

    /**
     * Reached only from getFilterFont after a failed lookup. setRecordDirty(true) runs before
     * addObject, so the font is registered as updated with the context before it is added.
     */
    private static FilterFont createNewFilterFont(ManagedObjectContext objectContext, String uid, String masterUid, String fontAwesomeCode, String color) {

        FilterFont filterFont = new FilterFont(objectContext);
        filterFont.setUid(uid);
        filterFont.setMasterUid(masterUid);
        filterFont.setFontAwesomeCode(fontAwesomeCode);
        filterFont.setColorCode(color);
        filterFont.setRecordDirty(true);

        objectContext.addObject(filterFont);
        objectContext.save();

        return filterFont;
    }

    /**
     * The lookup keys only on uid and masterUid, so for an existing row the fontAwesomeCode and
     * color arguments are ignored and do not update it.
     */
    public static FilterFont getFilterFont(ManagedObjectContext objectContext, String uid, String masterUid, String fontAwesomeCode, String color) {

        FilterFont filterFont = objectContext.findFilterFontByUid(uid, masterUid);

        if (filterFont == null) {

            filterFont = createNewFilterFont(objectContext, uid, masterUid, fontAwesomeCode, color);
        }

        return filterFont;
    }

    public String getColorCode() {

        return colorCode;
    }

    public String getFontAwesomeCode() {

        return fontAwesomeCode;
    }

    public String getMasterUid() {

        return masterUid;
    }

    public String getUid() {

        return uid;
    }

    public void setColorCode(String colorCode) {

        this.colorCode = colorCode;

    }

    public void setFontAwesomeCode(String fontAwesomeCode) {

        this.fontAwesomeCode = fontAwesomeCode;

    }

    public void setMasterUid(String masterUid) {

        this.masterUid = masterUid;
    }

    public void setUid(String uid) {

        this.uid = uid;
    }
}
