/*
 * Downloads a show's survey questions with their answers and reconciles the local ones with them.
 * The constructor loads the "getSurvey" servlet, bumps the active count and clears the shared
 * refreshed flag. onSuccess stores the last-updated time, wipes all questions when the survey
 * group id changes and updates each returned question and its answers. It then deletes questions
 * the server no longer lists and broadcasts an update. Whatever the outcome, it records the
 * status, sets refreshed and calls onRequestFinished.
 */
package app.sync;

import android.content.Intent;

import analytics.Traces;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.SurveyAnswer;
import com.dranovio.exhibitor.models.SurveyQuestion;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import json.JsonArray;
import json.JsonMap;

public class SurveysSync extends WebActionRequest {

	/**
	 * Static and shared by every instance: false from the latest construction until an onSuccess
	 * ends.
	 */
	private static boolean refreshed;

	public SurveysSync(Show show) {
		super(show);
		loadActionFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("getSurvey", show));
		incrementActiveCount();
		setRefreshed(false);
	}

	public static boolean isRefreshed() {
		return refreshed;
	}

	public static void setRefreshed(boolean refreshed) {
		SurveysSync.refreshed = refreshed;
	}

	@Override
	public void onSuccess(Object payload) {
		Trace trace = analytics.Traces.startClassResponseTrace(this.getClass());
		super.onSuccess(payload);

		JsonMap rootMap = (JsonMap) payload;
		Traces.StatusCode status;
		if (rootMap != null) {
			JsonMap response = (JsonMap) rootMap.get("response");
			if(response != null) {
				ManagedObjectContext managedObjectContext = ManagedObjectContext.getInstance();
				JsonMap event = (JsonMap) response.get(show.getEventNumber() + "");
				long lastUpdatedTime = (Long) response.get("last_updated_datetime");
				// Stored before the event entry is checked, so it advances even without an entry
				// for this show.
				managedObjectContext.updateWebActionServletTime("getSurvey", show, lastUpdatedTime);
				if(event != null) {
					JsonArray surveys = (JsonArray) event.get("survey");
				  if (surveys != null) {
					if (surveys.size() > 0) {
						// Runs only when the list is non-empty and the id is present. A new id
						// deletes every local question, and the id is then stored on the show.
						String groupId = (String) event.get("survey_group_id");
						if (groupId != null && !groupId.equals(show.getSurveysGroupId())) {
							List<SurveyQuestion> allSurveys = managedObjectContext.getAllSurveyQuestionsForShow(show);
							for (SurveyQuestion surveyQuestion : allSurveys) {
								managedObjectContext.addDeletedObject(surveyQuestion);
							}

							managedObjectContext.save();
							show.setSurveysGroupId(groupId);
							show.setRecordDirty(true);
							managedObjectContext.save();
						}

						// The snapshot is taken before the loop and after any group-change
						// deletion. It is later reduced to the questions the response did not
						// return.
						CopyOnWriteArrayList<SurveyQuestion> surveyQuestionList = new CopyOnWriteArrayList<>(ManagedObjectContext.getInstance().getAllSurveyQuestionsForShow(show));
						List<SurveyQuestion> newSurveyQuestionList = new ArrayList<>();

						for (int i = 0; i < surveys.size(); i++) {
							JsonMap question = (JsonMap) surveys.get(i);
							String uid = (String) question.get("uid");
							// Text may be absent, in which case the stored text is kept.
							// Backslashes are stripped, then each control character becomes a
							// space, e.g. "a\tb" gives "a b".
							String text = (String) question.get("text");
							if (text != null) {
								text = text.replaceAll("\\\\", "");
								text = text.replaceAll("\\p{Cntrl}", " ");
							}
							int sequence = getInt(question, "sequence");
							JsonArray answers = (JsonArray) question.get("answers");
							// Each question is saved as soon as its text and sequence are set,
							// before its answers are handled.
							final SurveyQuestion surveyQuestion = SurveyQuestion.getSurveyQuestion(managedObjectContext, show, uid);
							if (text != null) {
								surveyQuestion.setQuestionText(text);
							}
							surveyQuestion.setQuestionSID(sequence);
							surveyQuestion.setRecordDirty(true);
							managedObjectContext.save();
							newSurveyQuestionList.add(surveyQuestion);
							if(answers != null) {
								// The answer array keeps the response order, and each slot holds
								// the answer fetched by question and uid. The array replaces the
								// question's answers, and a missing list sets an empty array.
								SurveyAnswer[] surveyAnswers = new SurveyAnswer[answers.size()];
								for (int j = 0; j < answers.size(); j++) {
									JsonMap answer = (JsonMap) answers.get(j);
									String answerUID = (String) answer.get("uid");
									// Answer text gets the same cleanup and may also be absent.
									String answerText = (String) answer.get("text");
									if (answerText != null) {
										answerText = answerText.replaceAll("\\\\", "");
										answerText = answerText.replaceAll("\\p{Cntrl}", " ");
									}
									int answerSID = getInt(answer, "sequence");
									final SurveyAnswer surveyAnswer = SurveyAnswer.getSurveyAnswer(managedObjectContext, show, surveyQuestion, answerUID);
									if (answerText != null) {
										surveyAnswer.setAnswerText(answerText);
									}
									surveyAnswer.setAnswerSID(answerSID);
									surveyAnswer.setRecordDirty(true);
									surveyAnswers[j] = surveyAnswer;
									managedObjectContext.save();
								}
								managedObjectContext.save();
								surveyQuestion.setAnswers(surveyAnswers);
							} else {
								surveyQuestion.setAnswers(new SurveyAnswer[0]);
							}
						}
						// Stale questions, those not in the new list, are deleted.
						if (surveyQuestionList.size() > 0) {
							// removeAll relies on SurveyQuestion equality to drop the questions
							// just returned.
							surveyQuestionList.removeAll(newSurveyQuestionList);
							for (SurveyQuestion surveyQuestion : surveyQuestionList) {
								managedObjectContext.addDeletedObject(surveyQuestion);
							}
							managedObjectContext.save();
						}
						// Sent only when the survey list had entries. An empty or missing list
						// still counts as success.
						ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.NOTIFY_SURVEYS_UPDATED"));
					}
				  }

					status = Traces.StatusCode.getCodeSuccess();
				}else{
					status = Traces.StatusCode.getCodeResponseDicError();
				}
			} else {
				// Either may be missing. A 401 broadcasts an auth failure, as the show info call does.
				Object errorMessage = rootMap.get("error_message");
				Object errorCode = rootMap.get("error_code");
				// Only the string "401" triggers the broadcast, which is tagged with the
				// scheduler's simple class name as page type.
				if ("401".equals(errorCode)) {
					Intent authFailure = new Intent("com.dranovio.exhibitor.NOTIFY_AUTH_FAILURE");
					authFailure.putExtra("PageType", SyncScheduler.class.getSimpleName());
					authFailure.putExtra("message", errorMessage != null ? errorMessage.toString() : null);
					ExhibitorApp.sendLocalBroadcast(authFailure);
				}
				status = Traces.StatusCode.getCodeResponseDicError();
			}

		} else {
			status = Traces.StatusCode.getCodeResponseDataError();
		}
		// Reached on every path, so the flag and the request count are settled even after an
		// error.
		recordResult(status, trace);
		setRefreshed(true);
		onRequestFinished();

	}
}
