/*
 * Row type for table Show_Content, linking a Show id to a ShowContent id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.ShowContent;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * getJoinColumns(Show_Content.class, Show.class) returns this order unchanged, with show_id first,
 * since Show is listed first.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "content_id", references = ShowContent.class)
             })
@Table(name = "Show_Content")
public class Show_Content extends LinkTable {
    
    public Show_Content(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
