package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Demographic_Answer;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;

import o1.JoinColumn;
import o1.JoinColumns;
import o1.JoinTable;

/**
 * Entry order sets storage: id_0 holds the Lead id and id_1 the Demographic_Answer id, since
 * LinkTable maps column index to field.
 */
@JoinColumns({
                     @JoinColumn(name = "lead_id", references = Lead.class),
                     @JoinColumn(name = "answer_id", references = Demographic_Answer.class)
             })
@JoinTable(name = "Lead_Demographic_Answer")
public class Lead_Demographic_Answer extends LinkTable {

    public Lead_Demographic_Answer(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
