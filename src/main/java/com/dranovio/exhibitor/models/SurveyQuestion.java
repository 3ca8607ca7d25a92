/*
 * A persisted survey question for a show, with id, sequence id and text, plus an in-memory array
 * of its answers. getSurveyQuestion finds a question by show and id, or creates and saves one
 * before linking it to the show. setAnswers fills the array and links each answer.
 * setSelectedAnswers then compares a new selection against that array, deleting links for dropped
 * answers and adding links for new ones. surveyAnswers must be set before setSelectedAnswers or
 * surveyAnswersContains is called.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Show_SurveyQuestion;

import java.util.List;

import orm.LinkedBy;
import orm.Relation;
import orm.Table;
import orm.Column;

@Table(name = "SurveyQuestion")
public class SurveyQuestion extends HelperSQLObject {
    
    public static String[]             COLUMNS = { "questionId", "questionSequenceId" };
    
    @Column(name = "questionId")
    public String                      questionID;
    
    @Column(name = "questionSequenceId")
    public int                         questionSID;
    
    @Column(name = "questionText")
    public String                      questionText;
    
    public SurveyAnswer[]              surveyAnswers;
    
    @LinkedBy(Show_SurveyQuestion.class)
    @Relation
    public Show                        show;
    
    // This method returns a list of survey questions that match the predicate specified
    public static List<SurveyQuestion> surveyQuestionsThatMatchPredicate(String whereString) {
        return surveyQuestionsThatMatchPredicate(whereString, null, false);
    }
    
    // returns a list of survey questions sorted in the specified format with the ability to order asc or desc
    public static List<SurveyQuestion> surveyQuestionsThatMatchPredicate(String whereString, String order, boolean ascending) {
        return ManagedObjectContext.getInstance().getAllSurveyQuestionsThatMatchPredicate(whereString, order, ascending);
    }
    
    public SurveyQuestion(ManagedObjectContext context) {
        super(context);
        
    }
    
    /**
     * After the show link, the second save runs without marking the record dirty.
     */
    public static SurveyQuestion createNewSurveyQuestion(ManagedObjectContext context, Show show, String questionID) {
        SurveyQuestion newSurveyQuestion = new SurveyQuestion(context);
        
        newSurveyQuestion.setID(0L);
        newSurveyQuestion.setQuestionID(questionID);
        newSurveyQuestion.setRecordDirty(false);
        context.addObject(newSurveyQuestion);
        context.save();
        
        newSurveyQuestion.setShow(show);
        context.save();
        
        return newSurveyQuestion;
    }
    
    public static SurveyQuestion getSurveyQuestion(ManagedObjectContext context, Show show, String questionID) {
        SurveyQuestion ret = context.findSurveyQuestionByQuestionID(show, questionID);
        
        if (ret == null) {
            ret = SurveyQuestion.createNewSurveyQuestion(context, show, questionID);
        }
        
        return ret;
    }
    
    public SurveyAnswer[] getAnswers() {
        return this.surveyAnswers;
    }
    
    public String getQuestionID() {
        return questionID;
    }
    
    public int getQuestionSID() {
        return questionSID;
    }
    
    public String getQuestionText() {
        return questionText;
    }
    
    public Show getShow() {
        return show;
    }
    
    /**
     * Links every answer in the array to this question through the context; the array must not be
     * null.
     */
    public void setAnswers( SurveyAnswer[] surveyAnswers ) {
    	this.surveyAnswers = surveyAnswers;
        for ( SurveyAnswer answer : surveyAnswers ) {
            this.context.addSurveyAnswerToSurveyQuestion(answer, this);
        }
    }
    
    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }
    
    public void setQuestionSID(int questionSID) {
        this.questionSID = questionSID;
    }
    
    /**
     * A null text is ignored and the previous text is kept.
     */
    public void setQuestionText(String questionText) {
        if (questionText != null) {
            this.questionText = questionText;
        }
    }
    
    /**
     * Example: with answers {A, B} and selection [B, C], A's link row is marked deleted, C is
     * linked, and B is left as is. The surveyAnswers array itself is not updated. The save before
     * the loops persists earlier pending changes before links are changed.
     */
    public void setSelectedAnswers( List<SurveyAnswer> selectedAnswers ) {
        context.save();
        
        for (SurveyAnswer answer : surveyAnswers) {
            if (!selectedAnswers.contains(answer)) {
                context.findSurveyQuestionSurveyAnswer(this, answer).setDeleted(true);
            }
        }
        
        for (SurveyAnswer answer : selectedAnswers) {
            if (!surveyAnswersContains(answer)) {
                context.addSurveyAnswerToSurveyQuestion(answer, this);
            }
        }
        
        context.save();
    }
    
    public void setShow(Show show) {
        this.context.addShowToSurveyQuestion(show, this);
    }
    
    /**
     * Linear scan using equals; it stops at the first match.
     */
    public boolean surveyAnswersContains( SurveyAnswer answer ) {
        boolean ret = false;
        
        for ( SurveyAnswer surveyAnswer : this.surveyAnswers ) {
            if ( surveyAnswer.equals(answer) ) {
                ret = true;
                break;
            }
        }  
        
        return ret;
    }
}
