/*
 * Row type for table Content_SentContent, linking a ShowContent id to a SentContent id through
 * LinkTable's two id fields.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.SentContent;
import com.dranovio.exhibitor.models.ShowContent;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Position here sets storage: the content_id value lands in id_0 and sentContent_id in id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "content_id", references = ShowContent.class),
                     @JoinColumn(name = "sentContent_id", references = SentContent.class)
             })
@Table(name = "Content_SentContent")
public class Content_SentContent extends LinkTable {
    
    public Content_SentContent(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
