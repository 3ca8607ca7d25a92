/*
 * Models a demographic question of a show, with uid, text and display order, linked to the show
 * through Show_Demographic_Question. Lookups and existence checks go to the context by show and
 * uid. Creation adds and saves the question, then links the show and saves once more.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Show_Demographic_Question;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name="Demographic_question")
public class Demographic_Question extends HelperSQLObject {
	
	public static String[] COLUMNS = {"uid","questionText","displaySequence"};
		
	public static Demographic_Question createNewDemoGraphicQuestion(ManagedObjectContext context,Show show, String uid, String questionText,int displaySequence){
		Demographic_Question dQuestion = new Demographic_Question(context);
		dQuestion.setUid(uid);
		dQuestion.setQuestionText(questionText);
		dQuestion.setDisplaySequence(displaySequence);
		// Marked clean before the first save and never flagged dirty again here, unlike the answer
		// and mapping factories.
		dQuestion.setRecordDirty(false);
		context.addObject(dQuestion);
		context.save();
		dQuestion.setShow(show);
		context.save();
		return dQuestion;
	}
	
	public static Demographic_Question getDemoGraphicQuestion(ManagedObjectContext context,Show show, String uid){
		
		return context.findDemoGraphicQuestionByUid(show, uid);
	}
	
	public static boolean exists(ManagedObjectContext context,Show show, String uid){
		Demographic_Question dQuestion = context.findDemoGraphicQuestionByUid(show, uid);
		return dQuestion != null;
	}

	@Column(name="displaySequence")
	public int displaySequence;
	
	@Column(name="questionText")
	public String questionText;
	
	@Column(name="uid")
	public String uid;
	
	public Demographic_Answer[] demoGraphicsAnsers;
	
	@LinkedBy(Show_Demographic_Question.class)
	@Relation
	public Show show;
	
	public Demographic_Question(ManagedObjectContext context) {
		super(context);
	}

	public Demographic_Answer[] getDemoGraphicsAnsers() {
		return demoGraphicsAnsers;
	}

	public int getDisplaySequence() {
		return displaySequence;
	}

	public String getQuestionText() {
		return questionText;
	}

	public Show getShow() {
		return show;
	}

	public String getUid() {
		return uid;
	}

	public void setDemoGraphicsAnsers(Demographic_Answer[] demoGraphicsAnsers) {
		this.demoGraphicsAnsers = demoGraphicsAnsers;
		this.context.save();
	}

	public void setDisplaySequence(int displaySequence) {
		this.displaySequence = displaySequence;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	/**
	 * Assigns the field and records the show link through the context.
	 */
	public void setShow(Show show) {
		this.show = show;
		this.context.addShowForDemoGraphicQuestion(show,this);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
