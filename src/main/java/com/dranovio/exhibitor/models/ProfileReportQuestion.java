/*
 * Maps a profile report question for a show: its id, text and display order, with the show joined
 * through the Show_ProfileReportQuestion linker. exists and getProfileReportQuestion run the same
 * lookup by show and question id. Unlike the answer class, the getter returns null when nothing
 * matches, and creation is a separate call. createNewProfileReportQuestion saves the question
 * first, then links the show and saves again.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Show_ProfileReportQuestion;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "ProfileReportQuestion")
public class ProfileReportQuestion extends HelperSQLObject {

    /**
     * questionID is stored in a column named ID, separate from the numeric ID set through setID.
     */
    @Column(name = "ID")
    public String questionID;
    @Column(name = "dmQuestion")
    public String dmQuestion;
    @Column(name = "dispOrder")
    public int dispOrder;

    public ProfileReportAnswer[] profileReportAnswers;

    @LinkedBy(Show_ProfileReportQuestion.class)
    @Relation
    public Show show;

    public ProfileReportQuestion(ManagedObjectContext context) {
        super(context);
    }


    public static boolean exists(ManagedObjectContext context, Show show, String questionID) {
        ProfileReportQuestion question = context.findProfileReportQuestionByQuestionID(show, questionID);
        return question != null;
    }

    public static ProfileReportQuestion getProfileReportQuestion(ManagedObjectContext context, Show show, String questionID) {
        // Returns null when no question matches; a caller that needs the row to exist must call
        // createNewProfileReportQuestion.
        ProfileReportQuestion question = context.findProfileReportQuestionByQuestionID(show, questionID);
        return question;
    }

    public static ProfileReportQuestion createNewProfileReportQuestion(ManagedObjectContext context, Show show, String questionID, String dmQuestion, int dispOrder) {
        ProfileReportQuestion question = new ProfileReportQuestion(context);
        question.setID(0L);
        question.setQuestionID(questionID);
        question.setDmQuestion(dmQuestion);
        question.setDispOrder(dispOrder);
        // The record flag is cleared here and, unlike answers and qualifiers, is not set again
        // after the show link.
        question.setRecordDirty(false);
        context.addObject(question);
        context.save();

        question.setShow(show);
        context.save();

        return question;
    }

    public ProfileReportAnswer[] getProfileReportAnswers() {
        return profileReportAnswers;
    }

    public void setProfileReportAnswers(ProfileReportAnswer[] profileReportAnswers) {
        this.profileReportAnswers = profileReportAnswers;
        context.save();
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public String getDmQuestion() {
        return dmQuestion;
    }

    public void setDmQuestion(String dmQuestion) {
        this.dmQuestion = dmQuestion;
    }

    public int getDispOrder() {
        return dispOrder;
    }

    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        // Registers the link through the context only; the show field is not assigned here.
        context.addShowToProfileReportQuestion(show, this);
    }

}
