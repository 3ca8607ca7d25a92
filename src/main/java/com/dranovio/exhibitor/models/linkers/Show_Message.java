/*
 * Row type for table Show_Message, pairing a Show id with a ShowMessage id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.ShowMessage;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Order sets storage: the show id sits in id_0 and message_id in id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "message_id", references = ShowMessage.class)
             })
@Table(name = "Show_Message")
public class Show_Message extends LinkTable {

    public Show_Message(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
