/*
 * Row type for table Show_GeoReportCategory, pairing a Show id with a GeoReportCategory id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.GeoReportCategory;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * The category column is second, so setID(GeoReportCategory.class, 5) writes 5 to id_1 and leaves
 * the show id in id_0.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "geoReportCategory_id", references = GeoReportCategory.class)
             })
@Table(name = "Show_GeoReportCategory")
public class Show_GeoReportCategory extends LinkTable {

    public Show_GeoReportCategory(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
