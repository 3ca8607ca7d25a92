package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import o1.JoinColumn;
import o1.JoinColumns;
import o1.JoinTable;

/**
 * Entry order sets storage: id_0 holds the Show id and id_1 the Lead id, since LinkTable maps
 * column index to field.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "lead_id", references = Lead.class)
             })
@JoinTable(name = "Show_Lead")
public class Show_Lead extends LinkTable {

    public Show_Lead(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
