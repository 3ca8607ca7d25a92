/*
 * Models one answer option of a demographic question, with its text, uid and display order. It is
 * linked to its question through Demographic_Question_Answer and to a lead through
 * Lead_Demographic_Answer. getDemoGraphicAnswer is a get-or-create keyed by question and uid, and
 * creation saves the answer, then links the question and saves again.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Demographic_Question_Answer;
import com.dranovio.exhibitor.models.linkers.Lead_Demographic_Answer;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name="Demographic_answer")
public class Demographic_Answer extends HelperSQLObject {
	
	/**
	 * answerText and displaySequence are applied only when a new answer is created; an existing
	 * match is returned unchanged.
	 */
	public static Demographic_Answer getDemoGraphicAnswer(ManagedObjectContext context, Demographic_Question dQuestion,String uid,String answerText,int displaySequence){
		Demographic_Answer dAnswer;
		dAnswer = context.findDemoGraphicAnswerByQuestionAnswerID(dQuestion, uid);
		if(dAnswer == null)
			dAnswer = Demographic_Answer.createDemoGraphicAnswer(context, dQuestion, uid, answerText, displaySequence);
			
		return dAnswer;
	}
	
	public static Demographic_Answer findDemoGraphicAnswer(ManagedObjectContext context, Demographic_Question dQuestion,String uid){
		return context.findDemoGraphicAnswerByQuestionAnswerID(dQuestion, uid);
	}
	
	/**
	 * Saved once before the question link exists, then saved a second time after the link is made
	 * and the record is flagged dirty.
	 */
	public static Demographic_Answer createDemoGraphicAnswer(ManagedObjectContext context, Demographic_Question dQuestion,String uid,String answerText,int displaySequence){
		Demographic_Answer dAnswer;
		
		dAnswer = new Demographic_Answer(context);
		dAnswer.setUid(uid);
		dAnswer.setAnswerText(answerText);
		dAnswer.setDisplaySequence(displaySequence);
		context.addObject(dAnswer);
		context.save();
		dAnswer.setDemoGraphicQuestion(dQuestion);
		
		dAnswer.setRecordDirty(true);
		context.save();
		
		return dAnswer;
	}

	@Column(name="answerText")
	public String answerText;
	
	@LinkedBy(Demographic_Question_Answer.class)
	@Relation
	public Demographic_Question demoGraphicQuestion;
	
	@Column(name="displaySequence")
	public int displaySequence;
	
	@LinkedBy(Lead_Demographic_Answer.class)
	@Relation
	public Lead lead;
	
	@Column(name="uid")
	public String uid;

	public Demographic_Answer(ManagedObjectContext context) {
		super(context);
	}


	public String getAnswerText() {
		return answerText;
	}

	public Demographic_Question getDemoGraphicQuestion() {
		return demoGraphicQuestion;
	}

	public int getDisplaySequence() {
		return displaySequence;
	}

	public Lead getLead() {
		return lead;
	}

	public String getUid() {
		return uid;
	}

	


	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}
	
	/**
	 * Links the question through the context's addDemographicQuestionAnswer.
	 */
	public void setDemoGraphicQuestion(Demographic_Question demoGraphicQuestion) {
		this.context.addDemographicQuestionAnswer(demoGraphicQuestion,this);
	}
	


	public void setDisplaySequence(int displaySequence) {
		this.displaySequence = displaySequence;
	}
	
	/**
	 * Sets both the lead field and the context's link, in that order.
	 */
	public void setLead(Lead lead) {
		this.lead = lead;
		this.context.addLeadDemographicAnswer(lead, this);
	}
	

	public void setUid(String uid) {
		this.uid = uid;
	}

}
