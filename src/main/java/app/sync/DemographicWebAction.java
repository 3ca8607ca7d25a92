/*
 * Fetches one show's demographic questions and their answers from the "demographicList" web action
 * and merges them into the local store. The constructor loads the request settings for that
 * servlet and show, sets the eventId parameter and clears the shared fetched flag. Execution goes
 * through the base request, whose success callback reaches onSuccess. onSuccess records the
 * server's last update time, creates or updates each question by uid, builds its answers from the
 * payload and merges them with the answers the question already had, saving as it goes. The
 * fetched flag is set again once onSuccess finishes, whatever status it logged.
 */
package app.sync;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.Demographic_Answer;
import com.dranovio.exhibitor.models.Demographic_Question;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.google.firebase.perf.metrics.Trace;

import analytics.Traces;
import analytics.Traces.StatusCode;
import json.JsonArray;
import json.JsonMap;

import java.util.ArrayList;

public class DemographicWebAction extends CallbackWebActionRequest {
    /**
     * Scratch counter shared by the merge loop, reset for every incoming answer; it counts stored
     * answers compared without a uid match.
     */
    int missCount;
    /**
     * Shared by all instances: the constructor clears it and the end of onSuccess sets it.
     */
    private static boolean fetched;

    public static void setFetched(boolean fetched) {
        DemographicWebAction.fetched = fetched;
    }

    public DemographicWebAction(Show currentShow) {
        // Request settings come from the stored web-action row for the "demographicList" servlet
        // and this show.
        loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("demographicList", currentShow));
        setEventId(currentShow.getEventNumber() + "");
        setFetched(false);
    }

    public void setEventId(String eid) {
        // Writes into the request parameter map inherited from the base request, so the value is
        // sent with execute.
        params.put("eventId", eid);
    }

    @Override
    public void execute() {
        super.execute();
    }


    @Override
    public void onSuccess(Object response) {
        // The trace spans the base handling and all parsing below, and is closed by logTraceEvent
        // with whichever status is chosen.
        Trace trace = Traces.startClassResponseTrace(getClass());
        super.onSuccess(response);

        StatusCode statusCode;

        if (isSuccess()) {
            JsonMap respDic = (JsonMap) response;
            if (respDic != null) {
                JsonMap responseMap = (JsonMap) respDic.get("response");
                if (responseMap != null) {
                    ManagedObjectContext ctx = ManagedObjectContext.getInstance();

                    // Event data is keyed by the event number as a string, for example event 1042
                    // is looked up under "1042".
                    JsonMap eventBased = (JsonMap) responseMap.get("" + show.getEventNumber());
                    // The servlet's update time is recorded before the event block is checked, so
                    // it is stored even when the response then yields a dictionary error.
                    long lastUpdateDateTime = (Long) responseMap.get("last_updated_datetime");
                    ctx.updateWebActionServletTime("demographicList", show, lastUpdateDateTime);

                    if (eventBased != null) {
                        JsonArray childs = (JsonArray) eventBased.get("demographics");
                        if (childs != null) {
                            for (int i = 0; i < childs.size(); i++) {
                                JsonMap jMap = (JsonMap) childs.get(i);
                                String uuid = (String) jMap.get("uid");
                                String text = (String) jMap.get("text");
                                int sequence = getInt(jMap, "sequence");
                                JsonArray asnsDic = (JsonArray) jMap.get("answers");
                                // Stays null for a newly created question, which sends the merge
                                // below to the branch with no prior answers.
                                Demographic_Answer demographics_answerses[] = null;
                                Demographic_Question question;
                                ArrayList<Demographic_Answer> demographic_answers_list = new ArrayList<>();

                                // Questions are matched by uid within the show; an existing one
                                // has its text and sequence overwritten and saved before its
                                // current answers are read.
                                if (!Demographic_Question.exists(ctx, show, uuid)) {
                                    question = Demographic_Question.createNewDemoGraphicQuestion(ctx, show, uuid, text, sequence);
                                } else {
                                    question = Demographic_Question.getDemoGraphicQuestion(ctx, show, uuid);
                                    question.setUid(uuid);
                                    question.setQuestionText(text);
                                    question.setDisplaySequence(sequence);
                                    ManagedObjectContext.getInstance().save();

                                    // Snapshot of the answers attached before this response; it is
                                    // the base that incoming answers are merged into.
                                    demographics_answerses = question.getDemoGraphicsAnsers();
                                }

                                // When the payload has no answers array, the question's answers
                                // are left as they were.
                                if (asnsDic != null) {
                                    // One slot per payload answer, filled in payload order.
                                    Demographic_Answer[] newAnsers = new Demographic_Answer[asnsDic.size()];
                                    for (int j = 0; j < asnsDic.size(); j++) {
                                        JsonMap answerMap = (JsonMap) asnsDic.get(j);
                                        String answerUid = (String) answerMap.get("uid");
                                        String answerText = (String) answerMap.get("text");
                                        int answerSequence = getInt(answerMap, "sequence");


                                        // Whatever record is returned, the setters below overwrite
                                        // uid, text and sequence so it matches the payload, and
                                        // mark it dirty for later saving.
                                        Demographic_Answer asns = Demographic_Answer.getDemoGraphicAnswer(ctx, question, answerUid, answerText, answerSequence);

                                        asns.setUid(answerUid);
                                        asns.setAnswerText(answerText);
                                        asns.setDisplaySequence(answerSequence);
                                        asns.setRecordDirty(true);
                                        newAnsers[j] = asns;

                                        ctx.save();
                                    }
                                    // Merging keeps every stored answer, including ones the
                                    // payload no longer lists.
                                    if (demographics_answerses != null && demographics_answerses.length != 0) {
                                        for (Demographic_Answer s : demographics_answerses) {
                                            demographic_answers_list.add(s);
                                        }

                                        // replace answers with a matching uid, append the new ones
                                        for (int s = 0; s < newAnsers.length; s++) {
                                            missCount = 0;

                                            for (int t = 0; t < demographics_answerses.length; t++) {

                                                // Uids are compared case-insensitively, and a match
                                                // replaces the entry at the stored index t, which
                                                // still lines up because new entries are only
                                                // appended. Example: stored [A, B], incoming [b, C]
                                                // gives [A, b], then C misses both and is appended,
                                                // giving [A, b, C].
                                                if (newAnsers[s].getUid().equalsIgnoreCase(demographics_answerses[t].getUid())) {

                                                    demographic_answers_list.set(t, newAnsers[s]);
                                                    break;

                                                } else {
                                                        missCount++;
                                                }


                                            }
                                            // The count reaches the stored length only when the
                                            // inner loop ran to the end without a break, meaning
                                            // no uid matched.
                                            if (missCount == demographics_answerses.length) {
                                                demographic_answers_list.add(newAnsers[s]);
                                            }

                                        }

                                    } else {
                                        // No prior answers, so the result is the payload answers
                                        // in payload order.
                                        for (Demographic_Answer s : newAnsers) {
                                            demographic_answers_list.add(s);
                                        }
                                    }
                                    ctx.save();


                                    // Copies the merged list into an array because the question
                                    // takes its answers as an array.
                                    Demographic_Answer[] f = new Demographic_Answer[demographic_answers_list.size()];
                                    int t = 0;
                                    for (Demographic_Answer h : demographic_answers_list) {
                                        f[t] = h;
                                        t++;
                                    }

                                    // The question's answer set is replaced wholesale by the
                                    // merged array.
                                    question.setDemoGraphicsAnsers(f);
                                    ctx.save();

                                }

                            }
                            // Success needs the event block and its demographics array; an empty
                            // array still counts as success.
                            statusCode = StatusCode.getCodeSuccess();
                        } else {
                            statusCode = StatusCode.getCodeResponseDicError();
                        }
                    } else {
                        statusCode = StatusCode.getCodeResponseDicError();
                    }

                } else {
                    statusCode = StatusCode.getCodeResponseDicError();
                }
            } else {
                statusCode = StatusCode.getCodeResponseDicError();
            }

        } else {
            // The base request reported the call as unsuccessful, so nothing is stored.
            statusCode = StatusCode.getCodeResponseSuccessFalse();
        }

        logTraceEvent(statusCode, trace);
        // Set after the trace is logged.
        setFetched(true);
    }

}
