/*
 * Row type for table SentEmail_SentContent, linking a SentEmail id to a SentContent id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.SentContent;
import com.dranovio.exhibitor.models.SentEmail;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Column email_id comes first, so the email id is stored in id_0 and the sentContent_id value in
 * id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "email_id", references = SentEmail.class),
                     @JoinColumn(name = "sentContent_id", references = SentContent.class)
             })
@Table(name = "SentEmail_SentContent")
public class SentEmail_SentContent extends LinkTable {
    
    public SentEmail_SentContent(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
