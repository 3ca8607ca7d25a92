/*
 * Row type for table Lead_SurveyAnswer, pairing a Lead id with a SurveyAnswer id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.SurveyAnswer;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * getJoinColumns(Lead_SurveyAnswer.class, SurveyAnswer.class) returns these two swapped,
 * surveyAnswer_id first, since the SurveyAnswer column is listed second.
 */
@JoinColumns({
                     @JoinColumn(name = "lead_id", references = Lead.class),
                     @JoinColumn(name = "surveyAnswer_id", references = SurveyAnswer.class)
             })
@Table(name = "Lead_SurveyAnswer")
public class Lead_SurveyAnswer extends LinkTable {

    public Lead_SurveyAnswer(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
