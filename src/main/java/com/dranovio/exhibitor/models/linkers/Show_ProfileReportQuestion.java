/*
 * Row type for table Show_ProfileReportQuestion, linking a Show id to a ProfileReportQuestion id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.ProfileReportQuestion;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * getJoinColumns(Show_ProfileReportQuestion.class, ProfileReportQuestion.class) swaps this pair
 * and returns profileReportQuestion_id first, because that column is listed second.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "profileReportQuestion_id", references = ProfileReportQuestion.class)
             })
@Table(name = "Show_ProfileReportQuestion")
public class Show_ProfileReportQuestion extends LinkTable {

    public Show_ProfileReportQuestion(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
