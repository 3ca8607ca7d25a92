/*
 * Row type for table Show_Qualifier, linking a Show id to a Qualifier id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Qualifier;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Position decides storage in LinkTable: show_id is held in id_0 and qualifier_id in id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "qualifier_id", references = Qualifier.class)
             })
@Table(name = "Show_Qualifier")
public class Show_Qualifier extends LinkTable {

    public Show_Qualifier(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
