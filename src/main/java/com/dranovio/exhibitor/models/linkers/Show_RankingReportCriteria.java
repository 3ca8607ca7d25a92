/*
 * Row type for table Show_RankingReportCriteria, pairing a Show id with a RankingReportCriteria
 * id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.RankingReportCriteria;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * The criteria column is second, so setID(RankingReportCriteria.class, 3) writes 3 to id_1 and
 * getID(Show.class) reads id_0.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "rankingReportCriteria_id", references = RankingReportCriteria.class)
             })
@Table(name = "Show_RankingReportCriteria")
public class Show_RankingReportCriteria extends LinkTable {

    public Show_RankingReportCriteria(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
