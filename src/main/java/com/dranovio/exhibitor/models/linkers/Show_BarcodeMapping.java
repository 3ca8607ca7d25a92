/*
 * Row type for table Show_BarcodeMapping, linking a Show id to a BarcodeMapping id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.BarcodeMapping;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * The mapping_id column is second, so getID(BarcodeMapping.class) returns id_1 and the show id is
 * id_0.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "mapping_id", references = BarcodeMapping.class)
             })
@Table(name = "Show_BarcodeMapping")
public class Show_BarcodeMapping extends LinkTable {

    public Show_BarcodeMapping(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
