package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.ShowMessage;

import o1.JoinColumn;
import o1.JoinColumns;
import o1.JoinTable;

/**
 * Entry order sets storage: id_0 holds the Show id and id_1 the ShowMessage id, since LinkTable
 * maps column index to field.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "message_id", references = ShowMessage.class)
             })
@JoinTable(name = "Show_Message")
public class Show_Message extends LinkTable {

    public Show_Message(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
