/*
 * Row type for table GeoReportCategory_GeoReportSubCategory, linking a GeoReportCategory id to a
 * GeoReportSubCategory id through the two ids LinkTable holds.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.GeoReportCategory;
import com.dranovio.exhibitor.models.GeoReportSubCategory;
import com.dranovio.exhibitor.models.ManagedObjectContext;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Listing order matters: setID(GeoReportSubCategory.class, n) writes id_1 because that column is
 * second, and the category id lives in id_0.
 */
@JoinColumns({
                     @JoinColumn(name = "geoReportCategory_id", references = GeoReportCategory.class),
                     @JoinColumn(name = "geoReportSubCategory_id", references = GeoReportSubCategory.class)
             })
@Table(name = "GeoReportCategory_GeoReportSubCategory")
public class GeoReportCategory_GeoReportSubCategory extends LinkTable {

    public GeoReportCategory_GeoReportSubCategory(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
