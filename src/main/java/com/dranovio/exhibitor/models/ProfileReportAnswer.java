/*
 * Maps one answer of a profile report: its answer id and text, a total count, a count for this
 * device and a display order, linked to its ProfileReportQuestion through a linker table. Lookups
 * go through the context by show, trimmed question id and answer id, and getProfileReportAnswer
 * creates the row when the lookup finds nothing. Creation adds and saves the bare answer with its
 * record not dirty, then links the question, marks the record dirty and saves again.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.ProfileReportQuestion_ProfileReportAnswer;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "ProfileReportAnswer")
public class ProfileReportAnswer extends HelperSQLObject {

    @Column(name = "answerID")
    public String answerID;
    @Column(name = "dmAnswer")
    public String dmAnswer;
    @Column(name = "allCount")
    public int allCount;
    @Column(name = "myDeviceCount")
    public int myDeviceCount;
    @Column(name = "dispOrder")
    public int dispOrder;

    /**
     * Filled through the ProfileReportQuestion_ProfileReportAnswer linker, not a column;
     * setProfileReportQuestion writes the link without assigning this field.
     */
    @LinkedBy(ProfileReportQuestion_ProfileReportAnswer.class)
    @Relation
    public ProfileReportQuestion profileReportQuestion;

    public ProfileReportAnswer(ManagedObjectContext context) {
        super(context);
    }

    public static boolean exists(ManagedObjectContext ctx, Show show, ProfileReportQuestion question, String answerID) {
        // Trims the question id but passes answerID untrimmed, while getProfileReportAnswer trims
        // both; a null question or question id throws NullPointerException.
        return ctx.findProfileReportAnswerByQuestionAnswerID(show, question.getQuestionID().trim(), answerID) != null;
    }

    public static ProfileReportAnswer getProfileReportAnswer(ManagedObjectContext ctx, Show show, ProfileReportQuestion question, String answerID) {
        ProfileReportAnswer pra = ctx.findProfileReportAnswerByQuestionAnswerID(show, question.getQuestionID().trim(), answerID.trim());
        if (pra == null) {
            // The new answer stores answerID as passed, untrimmed, though the lookup used the
            // trimmed value.
            return createNewProfileReportAnswer(ctx, question, answerID);
        }
        return pra;
    }

    public static ProfileReportAnswer createNewProfileReportAnswer(ManagedObjectContext ctx, ProfileReportQuestion question, String answerID) {
        ProfileReportAnswer pra = new ProfileReportAnswer(ctx);
        // Starts with ID 0 and the record flag cleared; the flag is set only after the question
        // link is in place.
        pra.setID(0L);
        pra.setAnswerID(answerID);
        pra.setRecordDirty(false);
        ctx.addObject(pra);
        ctx.save();

        // Linked after the first save, so the answer is already held by the context when the link
        // is registered.
        pra.setProfileReportQuestion(question);
        pra.setRecordDirty(true);
        ctx.save();

        return pra;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public String getAnswerID() {
        return answerID;
    }

    public void setAnswerID(String answerID) {
        this.answerID = answerID;
    }

    public int getDispOrder() {
        return dispOrder;
    }

    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }

    public String getDmAnswer() {
        return dmAnswer;
    }

    public void setDmAnswer(String dmAnswer) {
        this.dmAnswer = dmAnswer;
    }

    public int getMyDeviceCount() {
        return myDeviceCount;
    }

    public void setMyDeviceCount(int myDeviceCount) {
        this.myDeviceCount = myDeviceCount;
    }

    public ProfileReportQuestion getProfileReportQuestion() {
        return profileReportQuestion;
    }

    public void setProfileReportQuestion(ProfileReportQuestion profileReportQuestion) {
        // Only registers the link in the context; the profileReportQuestion field is not assigned
        // here.
        context.addProfileReportQuestionToProfileReportAnswer(profileReportQuestion, this);
    }

}
