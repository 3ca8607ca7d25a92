/*
 * Row type for table Lead_Qualifier, linking a Lead id to a Qualifier id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Qualifier;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Position decides storage in LinkTable: lead_id is held in id_0 and qualifier_id in id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "lead_id", references = Lead.class),
                     @JoinColumn(name = "qualifier_id", references = Qualifier.class)
             })
@Table(name = "Lead_Qualifier")
public class Lead_Qualifier extends LinkTable {

    public Lead_Qualifier(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
