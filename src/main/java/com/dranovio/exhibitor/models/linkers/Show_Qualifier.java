package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Qualifier;
import com.dranovio.exhibitor.models.Show;

import o1.JoinColumn;
import o1.JoinColumns;
import o1.JoinTable;

/**
 * Entry order sets storage: id_0 holds the Show id and id_1 the Qualifier id, since LinkTable maps
 * column index to field.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "qualifier_id", references = Qualifier.class)
             })
@JoinTable(name = "Show_Qualifier")
public class Show_Qualifier extends LinkTable {

    public Show_Qualifier(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
