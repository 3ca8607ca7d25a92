/*
 * Maps one qualifier row under a ranking report criterion: a qualifier id and its text, a total
 * count, a count for this device and a sequence number, linked to its RankingReportCriteria
 * through a linker table. Lookups go through the context by show, the criterion's criteria id and
 * the qualifier id. createNewRankingReportQualifier adds and saves the bare row with its record
 * not dirty, then links the criterion, marks the record dirty and saves again, so the link exists
 * before the row is flagged as changed.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.RankingReportCriteria_RankingReportQualifier;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "RankingReportQualifier")
public class RankingReportQualifier extends HelperSQLObject {

    @Column(name = "qualifierID")
    public int qualifierID;
    @Column(name = "qualifier")
    public String qualifier;
    @Column(name = "allCount")
    public int allCount;
    @Column(name = "myDeviceCount")
    public int myDeviceCount;
    @Column(name = "sequenceNum")
    public int sequenceNum;

    /**
     * Joined through RankingReportCriteria_RankingReportQualifier; setRankingReportCriteria writes
     * the link but does not assign this field.
     */
    @LinkedBy(RankingReportCriteria_RankingReportQualifier.class)
    @Relation
    public RankingReportCriteria rankingReportCriteria;

    public RankingReportQualifier(ManagedObjectContext context) {
        super(context);
    }

    public static boolean exists(ManagedObjectContext context, Show show, RankingReportCriteria criteria, int qualifierID) {
        // The criterion's id is read for the lookup, so a null criteria throws
        // NullPointerException.
        RankingReportQualifier qualifier = context.findRankingReportQualifierByCriteriaQualifierID(show, criteria.getCriteriaID(), qualifierID);
        return qualifier != null;
    }

    // Returns the existing record for the criteria and qualifierID within the show, or creates a new one.
    public static RankingReportQualifier getRankingReportQualifier(ManagedObjectContext context, Show show, RankingReportCriteria criteria, int qualifierID) {
        // Repeated calls with the same qualifierID return the stored row.
        RankingReportQualifier existing = context.findRankingReportQualifierByCriteriaQualifierID(show, criteria.getCriteriaID(), qualifierID);
        if (existing != null) {
            return existing;
        }
        return createNewRankingReportQualifier(context, criteria, qualifierID);
    }

    /**
     * Takes no show: the new row is tied to a show only through its criterion. The qualifier text,
     * counts and sequence stay null or 0 until set.
     */
    public static RankingReportQualifier createNewRankingReportQualifier(ManagedObjectContext context, RankingReportCriteria criteria, int qualifierID) {
        RankingReportQualifier rrq = new RankingReportQualifier(context);
        // Starts with ID 0 and the record flag cleared before the row is added.
        rrq.setID(0L);
        rrq.setQualifierID(qualifierID);
        rrq.setRecordDirty(false);
        context.addObject(rrq);
        context.save();

        // The link is made after the first save, when the row is already held by the context.
        rrq.setRankingReportCriteria(criteria);
        rrq.setRecordDirty(true);
        context.save();

        return rrq;
    }

    public int getQualifierID() {
        return qualifierID;
    }

    public void setQualifierID(int qualifierID) {
        this.qualifierID = qualifierID;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getMyDeviceCount() {
        return myDeviceCount;
    }

    public void setMyDeviceCount(int myDeviceCount) {
        this.myDeviceCount = myDeviceCount;
    }

    public RankingReportCriteria getRankingReportCriteria() {
        return rankingReportCriteria;
    }

    public void setRankingReportCriteria(RankingReportCriteria rankingReportQualifiers) {
        // Delegates the link to the context; the rankingReportCriteria field is not assigned here.
        this.context.addRankingReportCriteriaToRankingReportQualifier(rankingReportQualifiers, this);
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public int getSequenceNum() {
        return sequenceNum;
    }

    public void setSequenceNum(int sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

}
