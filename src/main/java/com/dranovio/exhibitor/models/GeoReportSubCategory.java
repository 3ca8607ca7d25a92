/*
 * Maps a geo report sub-category row, with all-device and my-device counts, to the
 * GeoReportSubCategory table and links it to a parent GeoReportCategory through a linker class.
 * exists and getGeoReportSubCategory look the row up by show, the parent's geoCode and the trimmed
 * sub-category ID. getGeoReportSubCategory falls back to createNewGeoReportSubCategory, which adds
 * and saves the row, then links the category, marks the row dirty and saves again.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.GeoReportCategory_GeoReportSubCategory;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "GeoReportSubCategory")
public class GeoReportSubCategory extends HelperSQLObject {

    @Column(name = "allCount")
    public int allCount;

    @Column(name = "myDeviceCount")
    public int myDeviceCount;

    @Column(name = "subCategory")
    public String subCategory;

    @Column(name = "subCategoryID")
    public String subCategoryID;

    @Relation
    @LinkedBy(GeoReportCategory_GeoReportSubCategory.class)
    public GeoReportCategory geoReportCategory;

    public GeoReportSubCategory(ManagedObjectContext objectContext) {

        super(objectContext);
    }

    /**
     * The ID is stored untrimmed on the field. getContentValues trims String fields, though, so "
     * 12 " goes into the written values as "12", the same form the trimmed lookup uses.
     */
    public static GeoReportSubCategory createNewGeoReportSubCategory(ManagedObjectContext objectContext, GeoReportCategory category, String subCategoryID) {

        GeoReportSubCategory geoReportSubCategory = new GeoReportSubCategory(objectContext);
        geoReportSubCategory.setID(0);
        geoReportSubCategory.setSubCategoryID(subCategoryID);
        geoReportSubCategory.setRecordDirty(false);

        objectContext.addObject(geoReportSubCategory);
        objectContext.save();

        // setRecordDirty(true) calls addUpdatedObject, so the object is registered with the
        // context again before the second save.
        geoReportSubCategory.setGeoReportCategory(category);
        geoReportSubCategory.setRecordDirty(true);
        objectContext.save();

        return geoReportSubCategory;
    }

    /**
     * category and subCategoryID must be non-null, because getGeoCode and trim are called on them.
     * The show narrows the lookup but is not stored on the row.
     */
    public static boolean exists(ManagedObjectContext context, Show show, GeoReportCategory category,
                                 String subCategoryID) {
        GeoReportSubCategory emailSubCategory = context.findGeoReportSubCategoryByGeoCodeSubCategoryID(
                show, category.getGeoCode(), subCategoryID.trim());
        return emailSubCategory != null;
    }

    public static GeoReportSubCategory getGeoReportSubCategory(ManagedObjectContext objectContext, Show show, GeoReportCategory category, String subCategoryID) {

        GeoReportSubCategory geoReportSubCategory = objectContext.findGeoReportSubCategoryByGeoCodeSubCategoryID(show, category.getGeoCode(), subCategoryID.trim());

        if (geoReportSubCategory == null) {

            geoReportSubCategory = createNewGeoReportSubCategory(objectContext, category, subCategoryID);
        }

        return geoReportSubCategory;
    }

    public int getAllCount() {

        return allCount;
    }

    public GeoReportCategory getGeoReportCategory() {

        return geoReportCategory;
    }

    public int getMyDeviceCount() {

        return myDeviceCount;
    }

    public String getSubCategory() {

        return subCategory;
    }

    public String getSubCategoryID() {

        return subCategoryID;
    }

    public void setAllCount(int allCount) {

        this.allCount = allCount;
    }

    /**
     * As with setShow in the other models, the link is handed to the context instead of being
     * assigned to the field.
     */
    public void setGeoReportCategory(GeoReportCategory geoReportCategory) {

        context.addGeoReportCategoryToGeoReportSubCategory(geoReportCategory, this);
    }

    public void setMyDeviceCount(int myDeviceCount) {

        this.myDeviceCount = myDeviceCount;
    }

    public void setSubCategory(String subCategory) {

        this.subCategory = subCategory;
    }

    public void setSubCategoryID(String subCategoryID) {

        this.subCategoryID = subCategoryID;
    }
}
