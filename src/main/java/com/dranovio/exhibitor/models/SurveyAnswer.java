/*
 * A persisted answer option (id, sequence id, text) linked to one SurveyQuestion. Static helpers
 * query answers through the shared context with a where-clause and an optional order.
 * getSurveyAnswer finds an answer by show and answer id, or creates one that is saved with ID 0
 * and a clean state, then linked to its question, marked dirty and saved again.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.SurveyQuestion_SurveyAnswer;

import java.util.List;

import orm.LinkedBy;
import orm.Relation;
import orm.Table;
import orm.Column;

@Table(name = "SurveyAnswer")
public class SurveyAnswer extends HelperSQLObject {
    
    @Column(name = "answerId")
    public String          answerID;
    
    @Column(name = "answerSequenceId")
    public int             answerSID;
    
    @Column(name = "answerText")
    public String          answerText;
    
    @LinkedBy(SurveyQuestion_SurveyAnswer.class)
    @Relation
    public SurveyQuestion  surveyQuestion;
    
    // This method returns a list of survey answers that match the predicate specified
    public static List<SurveyAnswer> surveyAnswersThatMatchPredicate(String whereString) {
        return surveyAnswersThatMatchPredicate(whereString, null, false);
    }
    
    // returns a list of survey answers sorted in the specified format with the ability to order asc or desc
    public static List<SurveyAnswer> surveyAnswersThatMatchPredicate(String whereString, String order, boolean ascending) {
        return ManagedObjectContext.getInstance().getAllSurveyAnswersThatMatchPredicate(whereString, order, ascending);
    }
    
    public SurveyAnswer(ManagedObjectContext context) {
        super(context);
        
    }
    
    /**
     * The first save stores the bare row; the question link and the dirty mark are persisted by
     * the second save.
     */
    public static SurveyAnswer createNewSurveyAnswer(ManagedObjectContext context, SurveyQuestion surveyQuestion, String answerID) {
        SurveyAnswer newSurveyAnswer = new SurveyAnswer(context);
        
        newSurveyAnswer.setID(0L);
        newSurveyAnswer.setAnswerID(answerID);
        newSurveyAnswer.setRecordDirty(false);
        context.addObject(newSurveyAnswer);
        context.save();
        
        newSurveyAnswer.setSurveyQuestion(surveyQuestion);
        newSurveyAnswer.setRecordDirty(true);
        context.save();
        
        return newSurveyAnswer;
    }
    
    /**
     * The lookup uses only the show and answer id; surveyQuestion is used only when a new answer
     * must be created, so an existing answer keeps its current question link.
     */
    public static SurveyAnswer getSurveyAnswer(ManagedObjectContext context, Show show, SurveyQuestion surveyQuestion,
                                               String answerID) {
        SurveyAnswer ret = context.findSurveyAnswerByAnswerID(show, answerID);
        
        if (ret == null) {
            ret = SurveyAnswer.createNewSurveyAnswer(context, surveyQuestion, answerID);
        }
        
        return ret;
    }
    
    public String getAnswerID() {
        return answerID;
    }
    
    public int getAnswerSID() {
        return answerSID;
    }
    
    public String getAnswerText() {
        return answerText;
    }
    
    /**
     * Asks the context for the linked question within the given show instead of reading a field.
     */
    public SurveyQuestion getSurveyQuestion(Show show) {
        return context.findSurveyQuestionToSurveyAnswer(show, this);
    }
    
    public void setAnswerID(String answerID) {
        this.answerID = answerID;
    }
    
    public void setAnswerSID(int answerSID) {
        this.answerSID = answerSID;
    }
    
    /**
     * A null text is ignored and the previous text is kept.
     */
    public void setAnswerText(String answerText) {
        if (answerText != null) {
            this.answerText = answerText;
        }
    }
    
    public void setSurveyQuestion(SurveyQuestion surveyQuestion) {
        this.context.addSurveyQuestionToSurveyAnswer(surveyQuestion, this);
    }
    
    /**
     * Returns the answer text, which can be null.
     */
    @Override
    public String toString() {
        return answerText;
    }
}
