/*
 * Row type for table RankingReportCriteria_RankingReportQualifier, pairing a RankingReportCriteria
 * id with a RankingReportQualifier id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.RankingReportCriteria;
import com.dranovio.exhibitor.models.RankingReportQualifier;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * LinkTable resolves a class to its place in this list, so criteria ids live in id_0 and qualifier
 * ids in id_1, and other classes make getID and setID throw.
 */
@JoinColumns({
                     @JoinColumn(name = "rankingReportCriteria_id", references = RankingReportCriteria.class),
                     @JoinColumn(name = "rankingReportQualifier_id", references = RankingReportQualifier.class)
             })
@Table(name = "RankingReportCriteria_RankingReportQualifier")
public class RankingReportCriteria_RankingReportQualifier extends LinkTable {

    public RankingReportCriteria_RankingReportQualifier(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
