/*
 * Row type for table SurveyQuestion_SurveyAnswer, linking a SurveyQuestion id to a SurveyAnswer
 * id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.SurveyAnswer;
import com.dranovio.exhibitor.models.SurveyQuestion;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * The question column is first, so getID(SurveyQuestion.class) returns id_0 and
 * getID(SurveyAnswer.class) returns id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "surveyQuestion_id", references = SurveyQuestion.class),
                     @JoinColumn(name = "surveyAnswer_id", references = SurveyAnswer.class)
             })
@Table(name = "SurveyQuestion_SurveyAnswer")
public class SurveyQuestion_SurveyAnswer extends LinkTable {

    public SurveyQuestion_SurveyAnswer(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
