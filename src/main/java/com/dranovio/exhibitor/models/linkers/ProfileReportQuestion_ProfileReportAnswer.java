/*
 * Row type for table ProfileReportQuestion_ProfileReportAnswer, linking a ProfileReportQuestion id
 * to a ProfileReportAnswer id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.ProfileReportAnswer;
import com.dranovio.exhibitor.models.ProfileReportQuestion;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Order sets storage in LinkTable: the question id is id_0 and the answer id is id_1, so
 * setID(ProfileReportAnswer.class, 7) writes 7 to id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "profileReportQuestion_id", references = ProfileReportQuestion.class),
                     @JoinColumn(name = "profileReportAnswer_id", references = ProfileReportAnswer.class)
             })
@Table(name = "ProfileReportQuestion_ProfileReportAnswer")
public class ProfileReportQuestion_ProfileReportAnswer extends LinkTable {

    public ProfileReportQuestion_ProfileReportAnswer(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
