/*
 * Row type for table Show_SurveyQuestion, linking a Show id to a SurveyQuestion id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.SurveyQuestion;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Order fixes storage: the show id is id_0 and the surveyQuestion_id value is id_1, because
 * LinkTable maps classes by position.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "surveyQuestion_id", references = SurveyQuestion.class)
             })
@Table(name = "Show_SurveyQuestion")
public class Show_SurveyQuestion extends LinkTable {

    public Show_SurveyQuestion(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
