/*
 * Row type for table Show_Lead, linking a Show id to a Lead id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Show comes first, so the show id is id_0 and the lead id is id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "lead_id", references = Lead.class)
             })
@Table(name = "Show_Lead")
public class Show_Lead extends LinkTable {

    public Show_Lead(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
