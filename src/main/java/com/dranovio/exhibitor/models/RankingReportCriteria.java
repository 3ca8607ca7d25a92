/*
 * Maps a ranking report criterion for a show: a numeric criteria id and its text, with the show
 * joined through Show_RankingReportCriteria, plus an array of RankingReportQualifier objects.
 * exists and getRankingReportCriteria share one lookup by show and criteria id, and the getter
 * returns null when nothing is found. createNewRankingReportCriteria adds and saves the criterion
 * before linking the show and saving again.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Show_RankingReportCriteria;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "RankingReportCriteria")
public class RankingReportCriteria extends HelperSQLObject {

    @Column(name = "criteriaID")
    public int criteriaID;
    @Column(name = "criteria")
    public String criteria;

    @LinkedBy(Show_RankingReportCriteria.class)
    @Relation
    public Show show;

    /**
     * Not annotated as a column or relation; setQualifiers assigns it and then saves the context.
     */
    public RankingReportQualifier[] qualifiers;

    public RankingReportCriteria(ManagedObjectContext context) {
        super(context);
    }

    public static boolean exists(ManagedObjectContext context, Show show, int criteriaID) {
        RankingReportCriteria rc = context.findRankingReportCriteriaByCriteriaID(show, criteriaID);
        return rc != null;
    }

    public static RankingReportCriteria getRankingReportCriteria(ManagedObjectContext context, Show show, int criteriaID) {
        // Returns null when no criterion matches; creating one is left to
        // createNewRankingReportCriteria.
        RankingReportCriteria rc = context.findRankingReportCriteriaByCriteriaID(show, criteriaID);
        return rc;
    }

    public static RankingReportCriteria createNewRankingReportCriteria(ManagedObjectContext context, Show show, int criteriaID, String criteria) {
        RankingReportCriteria rc = new RankingReportCriteria(context);
        rc.setID(0L);
        rc.setCriteriaID(criteriaID);
        rc.setCriteria(criteria);
        // The record flag is cleared before the first save and is not set again after the show
        // link.
        rc.setRecordDirty(false);
        context.addObject(rc);
        context.save();

        rc.setShow(show);
        context.save();
        return rc;
    }

    public int getCriteriaID() {
        return criteriaID;
    }

    public void setCriteriaID(int criteriaID) {
        this.criteriaID = criteriaID;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public RankingReportQualifier[] getQualifiers() {
        return qualifiers;
    }

    public void setQualifiers(RankingReportQualifier[] qualifiers) {
        this.qualifiers = qualifiers;
        context.save();
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        // Only the context link is made; the show field is not assigned here.
        context.addShowToRankingReportCriteria(show, this);
    }

}
