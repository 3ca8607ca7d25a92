/*
 * Row type for table Demographic_Question_Answer, pairing a Demographic_Question id with a
 * Demographic_Answer id in LinkTable's two id fields.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Demographic_Answer;
import com.dranovio.exhibitor.models.Demographic_Question;
import com.dranovio.exhibitor.models.ManagedObjectContext;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * LinkTable indexes by position, so getID(Demographic_Question.class) returns id_0 and
 * getID(Demographic_Answer.class) returns id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "question_id", references = Demographic_Question.class),
                     @JoinColumn(name = "answer_id", references = Demographic_Answer.class)
             })
@Table(name = "Demographic_Question_Answer")
public class Demographic_Question_Answer extends LinkTable {

    public Demographic_Question_Answer(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
