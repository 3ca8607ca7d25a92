/*
 * Row type for table Show_Demographic_Question, linking a Show id to a Demographic_Question id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Demographic_Question;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Order fixes storage: the show id is id_0 and the question_id value is id_1, so
 * getID(Demographic_Question.class) reads id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "question_id", references = Demographic_Question.class)
             })
@Table(name = "Show_Demographic_Question")
public class Show_Demographic_Question extends LinkTable {

    public Show_Demographic_Question(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
