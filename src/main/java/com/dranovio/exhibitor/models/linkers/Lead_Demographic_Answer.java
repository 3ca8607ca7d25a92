/*
 * Row type for table Lead_Demographic_Answer, pairing a Lead id with a Demographic_Answer id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Demographic_Answer;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Column answer_id is second, so getID(Demographic_Answer.class) returns id_1 while the lead id
 * stays in id_0.
 */
@JoinColumns({
                     @JoinColumn(name = "lead_id", references = Lead.class),
                     @JoinColumn(name = "answer_id", references = Demographic_Answer.class)
             })
@Table(name = "Lead_Demographic_Answer")
public class Lead_Demographic_Answer extends LinkTable {

    public Lead_Demographic_Answer(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
