/*
 * Maps a geo report category, a category name with an integer geoCode, to the GeoReportCategory
 * table and links it to a Show through Show_GeoReportCategory. exists and getGeoReportCategory
 * both use the context's geoCode lookup for a show. Unlike the lookups in the other models here,
 * getGeoReportCategory creates nothing and returns null when there is no match.
 * createNewGeoReportCategory is the separate creation path.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Show_GeoReportCategory;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "GeoReportCategory")
public class GeoReportCategory extends HelperSQLObject {

    @Column(name = "category")
    public String category;

    @Column(name = "geoCode")
    public int geoCode;

    public GeoReportSubCategory[] geoReportSubCategory;

    @Relation
    @LinkedBy(Show_GeoReportCategory.class)
    public Show show;

    public GeoReportCategory(ManagedObjectContext objectContext) {

        super(objectContext);
    }

    /**
     * Sets the ID to 0, adds the row and saves, then links the show and saves again.
     * setRecordDirty(false) only clears the flag and makes no call to the context.
     */
    public static GeoReportCategory createNewGeoReportCategory(ManagedObjectContext objectContext, Show show, int geoCode, String categoryName) {
        GeoReportCategory geoReportCategory = new GeoReportCategory(objectContext);
        geoReportCategory.setID(0);
        geoReportCategory.setGeoCode(geoCode);
        geoReportCategory.setCategory(categoryName);
        geoReportCategory.setRecordDirty(false);

        objectContext.addObject(geoReportCategory);
        objectContext.save();

        geoReportCategory.setShow(show);
        objectContext.save();

        return geoReportCategory;
    }

    public static boolean exists(ManagedObjectContext objectContext, Show show, int geoCode) {

        GeoReportCategory geoReportCategory = objectContext.findGeoReportCategoryByGeoCode(show, geoCode);

        return geoReportCategory != null;
    }

    /**
     * Can return null, so callers that need a row should check exists first or call
     * createNewGeoReportCategory.
     */
    public static GeoReportCategory getGeoReportCategory(ManagedObjectContext objectContext, Show show, int geoCode) {

        GeoReportCategory geoReportCategory = objectContext.findGeoReportCategoryByGeoCode(show, geoCode);

        return geoReportCategory;
    }

    public String getCategory() {

        return category;
    }

    public int getGeoCode() {

        return geoCode;
    }

    public GeoReportSubCategory[] getGeoReportSubCategory() {

        return geoReportSubCategory;
    }

    public Show getShow() {

        return show;
    }

    public void setCategory(String category) {

        this.category = category;
    }

    public void setGeoCode(int geoCode) {

        this.geoCode = geoCode;
    }

    /**
     * Assigning the array saves the context right away.
     */
    public void setGeoReportSubCategory(GeoReportSubCategory[] geoReportSubCategory) {

        this.geoReportSubCategory = geoReportSubCategory;

        context.save();
    }

    public void setShow(Show show) {

        context.addShowToGeoReportCategory(show, this);
    }
}
