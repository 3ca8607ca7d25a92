package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.SentContent;
import com.dranovio.exhibitor.models.SentEmail;

import o1.JoinColumn;
import o1.JoinColumns;
import o1.JoinTable;

/**
 * Entry order sets storage: id_0 holds the SentEmail id and id_1 the SentContent id, since
 * LinkTable maps column index to field.
 */
@JoinColumns({
                     @JoinColumn(name = "email_id", references = SentEmail.class),
                     @JoinColumn(name = "sentContent_id", references = SentContent.class)
             })
@JoinTable(name = "SentEmail_SentContent")
public class SentEmail_SentContent extends LinkTable {
    
    public SentEmail_SentContent(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
