/*
 * Shows the current show's survey questions for one lead, each as a row holding a nested list of
 * answer checkboxes. Checkbox state lives in the "Settings" SharedPreferences under keys made of
 * "chkbox", the event number, the lead ID and the answer ID. The first updateView that has
 * questions fills those keys from the answers already stored for the lead. Ticking or unticking
 * writes the key and also updates selectedAnswerMap. saveSelectedAnswers turns that map into
 * SurveyAnswer lists on the lead and runs on pause, on hide, on destroy and before each broadcast
 * refresh. Questions are loaded and sorted by question SID in onResume and again whenever the
 * NOTIFY_SURVEYS_UPDATED broadcast arrives, which is received only between onResume and onPause.
 */
package com.dranovio.exhibitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.SurveyAnswer;
import com.dranovio.exhibitor.models.SurveyQuestion;
import com.dranovio.exhibitor.ui.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.sync.SurveysSync;
import analytics.EventTracker;

public class LeadSurveysFragment extends Fragment {
	RecyclerView surveysList;
	private Lead lead=null;
	private long leadId =0;
	/**
	 * Raw list of SurveyQuestion sorted by getQuestionSID ascending. It is null until onResume
	 * first loads it.
	 */
	private List questions =null;
	private int currentPosition=0;
		/**
		 * Maps a question ID to an ArrayList of answer ID strings ticked for it. Only questions
		 * whose checkboxes fired a change get an entry.
		 */
		private HashMap selectedAnswerMap=new HashMap();

	LinearLayout tourHider;

	SharedPreferences prefs;
	/**
	 * Overwritten each time a question row is bound, so it holds the stored answers of the
	 * question bound most recently. onDestroy removes the preference keys for these answers.
	 */
	List priorAnswers;
	String showCode="";

	public static LeadSurveysFragment newInstance(long leadUid,String showcode) {
		LeadSurveysFragment f = new LeadSurveysFragment();
		
		// Supply the lead id as an argument.
		final Bundle args = new Bundle();
		args.putLong("uid", leadUid);
		f.setArguments(args);
		// The lead id is stored directly as well as in the arguments. onCreate falls back to the "uid"
		// argument only while leadId is still 0.
		f.leadId=leadUid;
		f.showCode = showcode;
		
		return f;
	}

	/**
	 * Selections are saved before the question list is replaced so ticks made under the old list
	 * reach the lead. Any NullPointerException inside is caught and ignored, and the view then
	 * stays as it was.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try{
				saveSelectedAnswers();
				questions= ExhibitorApp.getCurrentShow().getSurveyQuestionsForShow();
				Collections.sort(questions, new Comparator() {
					public int compare(Object o1, Object o2) {
						return new Integer(((SurveyQuestion)o1).getQuestionSID()).compareTo(new Integer(((SurveyQuestion)o2).getQuestionSID()));
					}
				});
				updateView();

			}
			catch (NullPointerException np){

			}
		}
	};
QuestionAdapter questionAdapter;
	/**
	 * Chooses one of three states. With questions present, the list is shown. With no questions
	 * and no finished sync, the progress view is shown. With no questions after a sync, the "no
	 * records" view is shown. For example, an empty list while SurveysSync.isRefreshed() is false
	 * shows only the spinner.
	 */
	private void updateView(){

		if(questions.size()>0){
			synchronized (this){
				// Seeding happens only while no adapter exists, that is on the first updateView
				// that finds questions. Later calls keep whatever the user has changed in
				// preferences.
				if(questionAdapter==null){
					for(SurveyQuestion question:(List<SurveyQuestion>)questions){
						List priorSelectedAnswers=ManagedObjectContext.getInstance().findSurveyAnswersForLead(lead, question);
						for(SurveyAnswer answer:(List<SurveyAnswer>)priorSelectedAnswers){
							SharedPreferences.Editor editor = prefs.edit();
							// For example, event 12, lead 7 and answer "A3" give the key
							// "chkbox12:7:A3". AnswerAdapter builds the same key, and the checkbox
							// reads its state from it.
							String key="chkbox"+ ExhibitorApp.getCurrentShow().getEventNumber()+":"+lead.getID()+":"+answer.getAnswerID();
							editor.putBoolean(key, true);
							editor.apply();
						}
					}
				}
				// A new adapter is made on every call, so each refresh rebinds all rows from the
				// current questions.
				questionAdapter=new QuestionAdapter();
				surveysList.setAdapter(questionAdapter);
				getView().findViewById(R.id.progress_surveys).setVisibility(View.GONE);
				surveysList.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.norecords_surveys).setVisibility(View.GONE);
			}
		}else if(!SurveysSync.isRefreshed() && questions.size()==0){
			getView().findViewById(R.id.progress_surveys).setVisibility(View.VISIBLE);
			surveysList.setVisibility(View.GONE);
			getView().findViewById(R.id.norecords_surveys).setVisibility(View.GONE);

		}else if(SurveysSync.isRefreshed() && questions.size()==0){
			getView().findViewById(R.id.progress_surveys).setVisibility(View.GONE);
			surveysList.setVisibility(View.GONE);
			getView().findViewById(R.id.norecords_surveys).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the tour overlay. Tapping it hides the overlay and sets the "surveys_tour" flag, so
	 * onViewCreated skips it from then on.
	 */
	private void setupTourHint(View view) {
		TextView tourSubTitle=(TextView)view.findViewById(R.id.tour_subtitle);
		tourSubTitle.setText(getResources().getString(R.string.surveys_tour_text));

		tourHider = (LinearLayout)view.findViewById(R.id.hider);
		tourHider.setVisibility(View.VISIBLE);
		tourHider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tourHider.setVisibility(View.GONE);
				ExhibitorApp.setTourFlag("surveys_tour", true);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The lead is looked up again by leadId after the activity exists, replacing the instance
		// found in onCreate.
		lead = ManagedObjectContext.getInstance().findEntityByID(Lead.class,leadId);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(requireContext());
		surveysList.setLayoutManager(linearLayoutManager);
	}


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// On recreation, the show is restored from the event number and receipt number saved in
		// onSaveInstanceState, but only if no current show is set. A saved uid of 0 leaves leadId
		// unchanged.
		if (icicle!=null) {

			// Restores the current show from the event number and receipt number that onSaveInstanceState saved.
			if(ExhibitorApp.getCurrentShow()==null){
				ExhibitorApp.setCurrentShow(ManagedObjectContext.getInstance().findShowByActivationCode(icicle.getInt("eventId"), icicle.getString("receipt_number")));
			}

			if(icicle.getLong("uid")!=0){
				leadId = icicle.getLong("uid");
			}

		}// end null for bundle

		// The "uid" argument is used only when neither newInstance nor the saved state supplied a
		// non-zero ID.
		if(leadId==0)
			leadId = getArguments().getLong("uid");

		lead = ManagedObjectContext.getInstance().findEntityByID(Lead.class, leadId);
		prefs = ExhibitorApp.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.surveys_lead_info, container, false);
		surveysList = (RecyclerView)view.findViewById(R.id.surveysList);
		return view;
	}

	@Override
	public void onDestroy() {
		// Selections are pushed to the lead first, and only then are the preference keys in
		// priorAnswers removed.
		saveSelectedAnswers();
		if(priorAnswers!=null){
			SharedPreferences.Editor editor = prefs.edit();
			for(SurveyAnswer answer:(List<SurveyAnswer>)priorAnswers){
				String key="chkbox"+ ExhibitorApp.getCurrentShow().getEventNumber()+":"+lead.getID()+":"+answer.getAnswerID();
				editor.remove(key);
				editor.apply();
			}

		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		saveSelectedAnswers();
		ExhibitorApp.unregisterLocalReceiver(refreshReceiver);
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isVisibleToUser)
			saveSelectedAnswers();

	}

	@Override
	public void onResume() {

		//Register for survey update notifications
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dranovio.exhibitor.NOTIFY_SURVEYS_UPDATED");
		ExhibitorApp.registerLocalReceiver(refreshReceiver, intentFilter);
		questions= ExhibitorApp.getCurrentShow().getSurveyQuestionsForShow();
		Collections.sort(questions, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareQuestions((SurveyQuestion)o1, (SurveyQuestion)o2);
			}

			int compareQuestions(SurveyQuestion o1, SurveyQuestion o2) {
				return new Integer(o1.getQuestionSID()).compareTo(new Integer(o2.getQuestionSID()));
			}
		});

		updateView();
		super.onResume();


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These three values are the ones onCreate reads back to restore the show and the lead ID.
		outState.putLong("uid", leadId);
		outState.putInt("eventId", ExhibitorApp.getCurrentShow().getEventNumber());
		outState.putString("receipt_number", ExhibitorApp.getCurrentShow().getReceiptNumber());
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventTracker.logScreenView(getActivity(),
				EventTracker.ScreenType.getLeadContentScreen(), this.getClass());

		if(!ExhibitorApp.isTourFlagSet("surveys_tour")){
			setupTourHint(view);
		}

	}

	/**
	 * For each question that has an entry in selectedAnswerMap, every ticked ID is matched by
	 * equals against question.getAnswers(), and the matches are passed to lead.setSelectedAnswers,
	 * even when none match. For example, the entry Q1 with ["a2"], where Q1's answers are a1 and
	 * a2, gives [a2]. Questions with no entry are not written. hasSurveyAnswers is set to true
	 * when any question has at least one match and is never cleared here.
	 */
	public void saveSelectedAnswers(){
		if(questions!=null&&(selectedAnswerMap!=null)&&(questions.size()>0)){
			for(int i=0;i<questions.size();i++){
				SurveyQuestion question=(SurveyQuestion)questions.get(i);
				ArrayList finalAnswers=new ArrayList();
				ArrayList tempAnswers=(ArrayList)selectedAnswerMap.get(question.getQuestionID());
				if(tempAnswers!=null){
					for(int k =0;k<tempAnswers.size();k++){
						for(int m=0;m<question.getAnswers().length;m++){
							if(((String)tempAnswers.get(k)).equals(question.getAnswers()[m].getAnswerID())){
								finalAnswers.add(question.getAnswers()[m]);
							}
						}
					}
					if(finalAnswers.size()>0){
						lead.setHasSurveyAnswers(true);
					}
					lead.setSelectedAnswers(finalAnswers,question);
				}
			}

		}
	}

	public class QuestionAdapter extends RecyclerView.Adapter {

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			SurveyQuestion question = (SurveyQuestion) questions.get(position);

			if((question.getQuestionText()!=null)&&(question.getQuestionText().length()>0)){
				((QuestionViewHolder) holder).titleView.setText(Html.fromHtml(question.getQuestionText()));
			}
			// A fixed-size list view over the question's answer array, handed to the nested
			// adapter.
			final List answers= Arrays.asList(question.getAnswers());

			// Queried on every bind, so priorAnswers tracks the last bound question rather than
			// all of them.
			priorAnswers= ManagedObjectContext.getInstance().findSurveyAnswersForLead(lead, (SurveyQuestion) questions.get(position));
			Log.e("MOC","priorSelectedAnswers:"+priorAnswers);

			((QuestionViewHolder) holder).answersList.setLayoutManager(new CustomLinearLayoutManager(requireContext()));
			// The row position is passed as the question index. AnswerCheckedListener uses it to
			// find this question in questions.
			AnswerAdapter ansAdapter = new AnswerAdapter(answers, position);
			((QuestionViewHolder) holder).answersList.setAdapter(ansAdapter);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.surveys_each_recycler_item,parent,false);
			QuestionViewHolder vh = new QuestionViewHolder(v);
			return vh;
		}

		@Override
		public int getItemCount() {
			if(questions==null){
				return 0;

			}else
				return questions.size();
		}

		public class QuestionViewHolder extends RecyclerView.ViewHolder{

			public View rootView;
			public RecyclerView answersList;
			public TextView titleView;

			public QuestionViewHolder(View v) {
				super(v);
				rootView = v;
				titleView = (TextView) v.findViewById(R.id.group_title);
				answersList = (RecyclerView) rootView.findViewById(R.id.survey_answer_list);
			}
		}

	}

	public class AnswerAdapter extends RecyclerView.Adapter {
		List answers;
		int questionIndex;

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

			if(!TextUtils.isEmpty(((SurveyAnswer)answers.get(position)).getAnswerText())){
				((AnswerViewHolder) holder).answerTextView.setText(Html.fromHtml(((SurveyAnswer)answers.get(position)).getAnswerText()));
			}
			String key="chkbox"+ ExhibitorApp.getCurrentShow().getEventNumber()+":"+lead.getID()+":"+((SurveyAnswer)answers.get(position)).getAnswerID();
			(((AnswerViewHolder) holder).checkBox).setOnCheckedChangeListener(new AnswerCheckedListener(key,position));
			((AnswerViewHolder) holder).checkBox.setTag(position);
			((AnswerViewHolder) holder).checkBox.setChecked(prefs.getBoolean(key, false));

			View row = ((AnswerViewHolder) holder).rootView;

			row.setOnClickListener(new RowClickListener(row,position));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.surveys_table_view_row_layout,parent,false);
			AnswerViewHolder vh = new AnswerViewHolder(v);
			return vh;
		}

		@Override
		public int getItemCount() {
			return answers==null?0:answers.size();
		}

		public class AnswerViewHolder extends RecyclerView.ViewHolder{
			public View rootView;
			public TextView answerTextView;
			public CheckBox checkBox;

			public AnswerViewHolder(View v) {
				super(v);
				rootView = v;
				answerTextView = (TextView) v.findViewById(R.id.survey_answer_text_field);
				checkBox = (CheckBox) rootView.findViewById(R.id.survey_checkbox);
			}
		}

		public AnswerAdapter(List answers, int questionIndex) {
			this.answers = answers;
			this.questionIndex=questionIndex;
		}
		/**
		 * Clicking anywhere on the row flips the row's checkbox, which in turn fires
		 * AnswerCheckedListener.
		 */
		public class RowClickListener implements View.OnClickListener{
			int rowPosition;
			View rowView;

			public RowClickListener(View row, int rowPosition) {
				this.rowPosition = rowPosition;
				this.rowView=row;
			}

			public void onClick(View arg0) {
				CheckBox chkBox=(CheckBox)rowView.findViewById(R.id.survey_checkbox);

				if(((chkBox.isChecked()))){
					((CheckBox)rowView.findViewById(R.id.survey_checkbox)).setChecked(false);
				}
				else{
					((CheckBox)rowView.findViewById(R.id.survey_checkbox)).setChecked(true);
				}
			}
		}

		public class AnswerCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener{
			String answerKey;
			int answerPosition;
			public AnswerCheckedListener(String key,int position) {
				this.answerKey=key;
				this.answerPosition=position;

			}

			public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
				// The answer position comes from the checkbox tag set at bind time, not from
				// answerPosition.
				int position = (Integer)compoundButton.getTag();

				currentPosition=AnswerAdapter.this.questionIndex;
				SurveyAnswer answer=(SurveyAnswer)answers.get(position);
				SharedPreferences.Editor editor = prefs.edit();
				// The preference is written first, so the tick shows again when the row is
				// rebound, even before saveSelectedAnswers runs.
				editor.putBoolean(answerKey, flag);
				editor.apply();
				// When ticked, the answer ID is added to the question's list, which is created on
				// first use and never holds the same ID twice. When unticked, the ID is removed
				// from that list.
				if(flag){
					if(!selectedAnswerMap.containsKey(((SurveyQuestion)questions.get(AnswerAdapter.this.questionIndex)).getQuestionID())){
						ArrayList arr =new ArrayList();
						arr.add(answer.getAnswerID());
						selectedAnswerMap.put(((SurveyQuestion)questions.get(AnswerAdapter.this.questionIndex)).getQuestionID(), arr);
					}else if(!((ArrayList)selectedAnswerMap.get(((SurveyQuestion)questions.get(AnswerAdapter.this.questionIndex)).getQuestionID())).contains(answer.getAnswerID())){
						((ArrayList)selectedAnswerMap.get(((SurveyQuestion)questions.get(AnswerAdapter.this.questionIndex)).getQuestionID())).add(answer.getAnswerID());
					}

				}else{
					if(((ArrayList)selectedAnswerMap.get(((SurveyQuestion)questions.get(AnswerAdapter.this.questionIndex)).getQuestionID())).contains(answer.getAnswerID())){
						((ArrayList)selectedAnswerMap.get(((SurveyQuestion)questions.get(AnswerAdapter.this.questionIndex)).getQuestionID())).remove(answer.getAnswerID());
					}

				}
			}
		}
	}

}
