/*
 * Builds the device parameters for a lead-capture web request and applies the server's reply to
 * the local lead store. Callers fill the shared contactInfo map through the contact setters and
 * set top-level values such as badge_id, email_id, notes and rating. They call setLead to turn the
 * lead's content-update bitmask into is_*_updated flags, and add surveys and qualifiers, which
 * also append bracketed segments to surveyLog. onSuccess reads the success field. On failure it
 * marks the lead, or a newly created one, for another sync. On success it fills empty lead fields
 * from the returned contact_info, stores demographic answers and re-flags any parts the server
 * reports as not updated.
 */
package app.sync;

import android.text.TextUtils;

import com.dranovio.exhibitor.AppConstants;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.TimeUtils;
import com.dranovio.exhibitor.models.Demographic_Answer;
import com.dranovio.exhibitor.models.Demographic_Question;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Qualifier;
import com.dranovio.exhibitor.models.SurveyAnswer;
import com.dranovio.exhibitor.models.SurveyQuestion;
import com.dranovio.exhibitor.util.AppLogger;
import analytics.Traces;
import com.google.firebase.perf.metrics.Trace;
import json.JsonArray;
import json.JsonMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CaptureLeadAction extends CallbackWebActionRequest
{
	/**
	 * Set through setLead; onSuccess replaces it with a newly created lead when the request failed
	 * and no lead was set.
	 */
	Lead lead;
	/**
	 * The same map is registered as the contact_info device param in the constructor; the contact
	 * setters write into it, and onSuccess reads lead_id back from it.
	 */
	Map contactInfo;
	/**
	 * Accumulated by putSurveys and putQualifiers, each appending a " | [...]" segment, and
	 * written out by logToFile in onSuccess; setSurveyLog replaces it wholesale.
	 */
	private String surveyLog = "";
	private String serviceName;
	private String requestType;

	public CaptureLeadAction()
	{
		// Loads the stored "captureLead" servlet settings for the inherited show before any
		// parameter is set.
		loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("captureLead", show));
		setServiceName(AppConstants.CAPTURE_LEAD_SERVICE);
		setRequestType(AppConstants.CAPTURE_LEAD_REQUEST_TYPE);
		contactInfo = new HashMap();
		// Registered while still empty; every contact setter below fills it afterwards.
		setDeviceParam("contact_info", contactInfo);
	}

	/**
	 * True for null or a zero-length string; a string of spaces counts as non-empty, so it blocks
	 * the fill-in of that field in onSuccess.
	 */
	static private boolean isNullOrEmpty(String string)
	{
		boolean isNull = string == null;
		boolean isEmpty = isNull || (string.length() == 0);
		return isEmpty;
	}

	@SuppressWarnings(
	{ "rawtypes", "unchecked" })
	public void putSurveys(List surveyQuestions, Lead lead)
	{
		// One entry goes out per question that has stored answers for the given lead, as uid plus
		// a list of answer ids; unanswered questions are left out, and a null or empty question
		// list sends an empty surveys array. The lead argument is used, not the lead field.
		List surveysArray = new ArrayList();
		// Log trace: questions Q1 (answers A, B), Q2 (none) and Q3 (answer C) give " | [Q1|A,B,
		// Q3|C]". A space precedes every answered question except the one at index 0, so if the
		// first question has no answers the segment starts "[ ".
		this.surveyLog += " | [";
		if ((surveyQuestions != null) && surveyQuestions.size() > 0)
		{
			for (int i = 0; i < surveyQuestions.size(); i++)
			{
				SurveyQuestion question = (SurveyQuestion) surveyQuestions.get(i);
				List answers = ManagedObjectContext.getInstance().findSurveyAnswersForLead(lead, question);
				if (answers.size() > 0)
				{
					if (i != 0)
					{
						this.surveyLog += " ";
					}
					this.surveyLog += question.getQuestionID() + "|";
				}

				List answers_array = new ArrayList();
				for (Iterator i$ = answers.iterator(); i$.hasNext();)
				{
					SurveyAnswer answer = (SurveyAnswer) i$.next();
					this.surveyLog += answer.getAnswerID() + ",";
					answers_array.add(answer.getAnswerID());
				}
				int answerSize = answers_array.size();
				if (answerSize > 0)
				{
					Map item = new HashMap();
					item.put("uid", question.getQuestionID());
					item.put("answers", answers_array);
					surveysArray.add(item);
				}
			}

			// Only the comma after the very last answer is removed; commas between questions stay,
			// as in the example above. When no question had answers the last character is '[' and
			// nothing is cut.
			if (this.surveyLog.charAt(this.surveyLog.length() - 1) == ',')
			{
				this.surveyLog = this.surveyLog.substring(0, this.surveyLog.length() - 1);
			}

		}

		this.surveyLog += "]";
		// Put straight into deviceParams, so the key is present even when the list is empty.
		deviceParams.put("surveys", surveysArray);
	}

	public void setTitle(String title)
	{
		contactInfo.put("title", title);
	}

	public void setZipcode(String zipcode)
	{
		contactInfo.put("zipcode", zipcode);
	}

	// content update flag bits: 1 contact info, 2 qualifiers, 4 surveys, 8 notes, 16 rating
	public void putUpdateFlags(Lead lead)
	{
		// Called by setLead. Each test flag == (flag | bit) is true exactly when that bit is set;
		// for example flag 5 (1|4) gives contact info and surveys true, and qualifiers, notes and
		// rating false.
		AppLogger.log("captureLead",  lead.badgeNumber + "----------" + lead.getContentUpdateFlag());
		// Sent on every call, independent of the flag branches below.
		deviceParams.put("is_invalid_lead", Boolean.valueOf(lead.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_InvalidId));

		// Matched by exact equality. It marks surveys, qualifiers and notes as updated, marks
		// contact info only for a never-synced lead, and sends no is_rating_updated. A flag such
		// as 4097 falls through to the bit tests below.
		if (lead.getContentUpdateFlag() == 4096)
		{
			deviceParams.put("is_contact_info_updated", Boolean.valueOf(lead.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_NeverSynced));
			deviceParams.put("is_surveys_updated", Boolean.valueOf(true));
			deviceParams.put("is_qualifiers_updated", Boolean.valueOf(true));
			deviceParams.put("is_notes_updated", Boolean.valueOf(true));
		}
		else
		{
			// Exactly 2048 has none of bits 1, 2, 4, 8 or 16 set, so every flag below also comes
			// out false.
			if (lead.getContentUpdateFlag() == 2048)
			{
				deviceParams.put("is_contact_info_updated", Boolean.valueOf(false));
			}
			else
			{
				deviceParams.put("is_contact_info_updated", Boolean.valueOf(lead.getContentUpdateFlag() == (lead.getContentUpdateFlag() | 1)));
			}
			deviceParams.put("is_surveys_updated", Boolean.valueOf(lead.getContentUpdateFlag() == (lead.getContentUpdateFlag() | 4)));
			deviceParams.put("is_qualifiers_updated", Boolean.valueOf(lead.getContentUpdateFlag() == (lead.getContentUpdateFlag() | 2)));
			deviceParams.put("is_notes_updated", Boolean.valueOf(lead.getContentUpdateFlag() == (lead.getContentUpdateFlag() | 8)));
			deviceParams.put("is_rating_updated", Boolean.valueOf(lead.getContentUpdateFlag() == (lead.getContentUpdateFlag() | 16)));
		}
	}

	public String getBadgeId()
	{
		// Reads the top-level badge_id from setBadgeId, not the one inside contact_info; onSuccess
		// uses it to identify the captured lead.
		return (String) deviceParams.get("badge_id");
	}

	public String getEmailId()
	{
		return (String) deviceParams.get("email_id");
	}

	public String getSurveyLog()
	{
		return this.surveyLog;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public void setRequestType(String requestType)
	{
		this.requestType = requestType;
	}

	/**
	 * One line for the log: service name, request type, action and the body params.
	 */
	public String describe()
	{
		return this.serviceName + " | " + this.requestType + " | " + getAction() + " | " + this.params;
	}

	public boolean hasEmailId()
	{
		// Tests key presence only; calling setEmailId switches onSuccess to its email-based
		// branch.
		return deviceParams.containsKey("email_id");
	}

	public void setContactBadgeId(String badgeId)
	{
		// Goes into contact_info only; getBadgeId and onSuccess read the top-level value set by
		// setBadgeId.
		contactInfo.put("badge_id", badgeId);
	}

	public void setBadgeId(String badgeId)
	{
		setDeviceParam("badge_id", badgeId);
	}

	public void setCity(String city)
	{
		contactInfo.put("city", city);
	}

	public void setCountry(String country)
	{
		contactInfo.put("country", country);
	}

	public void setLead(Lead lead)
	{
		// The flags are computed once here from the lead's current content-update flag; a later
		// change to the lead is not sent unless setLead is called again.
		this.lead = lead;
		putUpdateFlags(lead);
	}

	public void setScanDateTime(Date scanDateTime)
	{
		// Sent as epoch milliseconds in decimal text; a null date throws NullPointerException.
		contactInfo.put("scan_datetime", Long.toString(scanDateTime.getTime()));
	}

	public void setDuplicateLeadEnabled(boolean enable)
	{
		deviceParams.put("is_duplicate_lead_enabled", Boolean.valueOf(enable));
	}

	public void setEmailId(String emailId)
	{
		setDeviceParam("email_id", emailId);
	}

	public void setContactEmailId(String emailId)
	{
		// Contact-level email; setEmailId sets the top-level key that hasEmailId and getEmailId
		// use.
		contactInfo.put("email_id", emailId);
	}

	public void setFaxNumber(String faxNumber)
	{
		contactInfo.put("fax_number", faxNumber);
	}

	public void setFirstName(String firstname)
	{
		contactInfo.put("first_name", firstname);
	}

	public void setLastName(String lastName)
	{
		contactInfo.put("last_name", lastName);
	}

	public void setLeadId(long leadId)
	{
		// Stored as a Long because onSuccess casts contactInfo's lead_id back to Long to find the
		// lead it updates; without this entry that lookup gets null.
		contactInfo.put("lead_id", Long.valueOf(leadId));
	}

	public void setUid(String uid)
	{
		contactInfo.put("uid", uid);
	}

	public void setSurveyLog(String log)
	{
		// Replaces the whole log, including segments already appended by putSurveys or
		// putQualifiers, so it must run before them to keep those segments.
		this.surveyLog = log;
	}

	public void setNotes(String notes)
	{
		this.deviceParams.put("notes", notes);
	}

	public void setPhoneNumber(String phoneNumber)
	{
		contactInfo.put("phone_number", phoneNumber);
	}

	public void setAddress1(String address1)
	{
		contactInfo.put("address_1", address1);
	}

	public void setCompanyName(String company_name)
	{
		contactInfo.put("company_name", company_name);
	}

	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	public void putQualifiers(List qualifiers)
	{
		// Qualifier ids are sent as Integers. With qualifiers 3 and 7 the log gets "3,7," and then
		// loses its final comma, leaving " | [3,7]"; a null or empty list sends an empty array and
		// appends " | []".
		List list = new ArrayList();
		this.surveyLog += " | [";
		if ((qualifiers != null) && qualifiers.size() > 0)
		{
			for (Iterator i$ = qualifiers.iterator(); i$.hasNext();)
			{
				Qualifier qualifier = (Qualifier) i$.next();
				this.surveyLog += qualifier.getQualifierID() + ",";
				list.add(Integer.valueOf(qualifier.getQualifierID()));
			}

			// Reached only after at least one id was appended, so the character removed is the
			// trailing comma.
			this.surveyLog = this.surveyLog.substring(0, this.surveyLog.length() - 1);
		}

		this.surveyLog += "]";
		this.deviceParams.put("qualifiers", list);
	}

	public void setRating(int rating)
	{
		this.deviceParams.put("rating", Integer.valueOf(rating));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onSuccess(Object result)
	{
		// A null result only logs a data-error trace. Otherwise the success field selects the
		// failure branch, which saves and returns early, or the success branch, which needs
		// response and the entry under the show's event number.
		Trace trace = Traces.startClassResponseTrace(getClass());
		super.onSuccess(result);
		if (result != null)
		{
			Map responseMap = (JsonMap) result;
			String requestAction = "";
			// requestAction defaults to "", so the action comparisons below are all false when the
			// key is absent.
			if (responseMap.containsKey(AppConstants.KEY_REQUEST_ACTION))
			{
				requestAction = (String) responseMap.get(AppConstants.KEY_REQUEST_ACTION);
			}

			// Written before success is known, so the survey and qualifier log is recorded for
			// failed captures too.
			logToFile(this.surveyLog, buildUri().toString());

			// Accepted as success: Long 1, the string "success" or Boolean true. Long 0 or 2, "ok"
			// or false all make succeeded false. When the key is missing, succeeded keeps the
			// value it had before this method.
			long successValue = 0L;
			if (responseMap.containsKey("success"))
			{
				if ((responseMap.get("success") instanceof Long))
				{
					successValue = ((Long) responseMap.get("success")).longValue();
				}
				else if (((responseMap.get("success") instanceof String)) && (responseMap.get("success").equals("success")))
				{
					successValue = 1L;
				}
				else if (((responseMap.get("success") instanceof Boolean)) && ((Boolean)responseMap.get("success")))
				{
					successValue = 1L;
				}
				else
				{
					successValue = 0L;
				}

				this.succeeded = (((int) successValue) == 1);

				if (!this.succeeded)
				{
					// Error details are taken only when the success key was present and did not
					// resolve to 1.
					errorMessage = responseMap.get("error_message");
					errorCode = responseMap.get("error_code");
				}
			}
			ManagedObjectContext context = ManagedObjectContext.getInstance();
			String emailId = "";
			if (!this.succeeded)
			{
				String badgeNumber = "";
				if ((this.lead != null) && !TextUtils.isEmpty(this.lead.getBadgeNumber()))
				{
					badgeNumber = this.lead.getBadgeNumber();
				}
				// A lead without a badge number whose new or update action failed is marked
				// deleted; it still receives the sync-error handling below.
				if ((this.lead != null) && TextUtils.isEmpty(badgeNumber)
						&& ((requestAction.equals(AppConstants.ACTION_NEW)) || (requestAction.equals(AppConstants.ACTION_UPDATE))))
				{
					this.lead.setDeleted(true);

				}
				if (this.lead != null)
				{
					this.lead.handleSyncError();
					this.lead.setShow(this.show);
					this.lead.setNeedsTobeBackedUp(true);
					this.lead.setRecordDirty(true);
				}
				else
				{
					// With no lead set, one is created so the failed capture is kept locally;
					// existing leads are counted by badge id when set, otherwise by email id.
					if (!TextUtils.isEmpty(getBadgeId()))
					{
						badgeNumber = getBadgeId();
					}
					else
					{
						emailId = getEmailId();
					}

					int existingLeadsCount = Lead.getLeadCount(this.show, badgeNumber, emailId);
					int displaySequence = 0;
					// Display sequence is 0 for the first lead with that identifier and count + 1
					// otherwise; two existing leads give 3.
					if (existingLeadsCount > 0)
					{
						displaySequence = existingLeadsCount + 1;
					}

					this.lead = Lead.createNewLead(context, this.show, getBadgeId(), null, "", "", TimeUtils.now(), displaySequence);
					this.lead.setRecordDirty(true);
				}

				// A failed delete queues the lead for another sync. A failed update may still
				// carry per-part results, which rebuild the content-update flag.
				if (requestAction.equals(AppConstants.ACTION_DELETE))
				{
					this.lead.markAsNeedsToSync();
				}

				else if (requestAction.equals(AppConstants.ACTION_UPDATE))
				{
					this.lead.handleSyncError();
					this.lead.setNeedsTobeBackedUp(true);
					this.lead.setRecordDirty(true);

					Map response = (JsonMap) responseMap.get("response");
					if (response != null)
					{
						long lastUpdatedDateTime = ((Long) response.get("last_updated_datetime")).longValue();
						context.updateWebActionServletTime("captureLead", this.show, lastUpdatedDateTime);

						Map event = (JsonMap) response.get("" + this.show.getEventNumber());
						if (event != null)
						{
							Map contact_info = (JsonMap) event.get("contact_info");
							if ((contact_info != null) && (contact_info.containsKey("uid")))
							{
								this.lead.setUid((String) contact_info.get("uid"));
							}

							Map update_result = (JsonMap) event.get("update_result");
							if (update_result != null)
							{
								// Cleared, then rebuilt from failed parts: 1 contact info, 4
								// surveys, 2 qualifiers, 8 notes. Failed surveys and notes give
								// 12. Each entry must be a Boolean, and rating is not checked on
								// this path.
								this.lead.resetContentUpdateFlag();
								if (!((Boolean)update_result.get("contact_info_update_success")).booleanValue())
								{
									this.lead.addContentUpdateFlag(1);
								}
								if (!((Boolean)update_result.get("surveys_update_success")).booleanValue())
								{
									this.lead.addContentUpdateFlag(4);
								}
								if (!((Boolean)update_result.get("qualifiers_update_success")).booleanValue())
								{
									this.lead.addContentUpdateFlag(2);
								}
								if (!((Boolean)update_result.get("notes_update_success")).booleanValue())
								{
									this.lead.addContentUpdateFlag(8);
								}
								this.lead.setRecordDirty(true);
								context.save();
							}

						}

					}

				}

				// Saves all failure-branch changes; the return then skips every success step
				// below.
				context.save();

				logTraceEvent(Traces.StatusCode.getCodeResponseSuccessFalse(), trace);

				return;
			}

			Map response = (JsonMap) responseMap.get("response");
			if (response != null)
			{
				// Must be a Long. It is stored before the event entry is checked, so the servlet
				// time updates even when no event is returned.
				long lastUpdatedDateTime = ((Long) response.get("last_updated_datetime")).longValue();
				context.updateWebActionServletTime("captureLead", this.show, lastUpdatedDateTime);

				Map event = (JsonMap) response.get(String.valueOf(this.show.getEventNumber()));
				if (event != null)
				{
					Map contact_info = (JsonMap) event.get("contact_info");
					String badgeNumber;
					// An email-based request takes the badge from the server and keeps its own
					// email; a badge-based request keeps its own badge and takes the email from
					// the server.
					if (hasEmailId())
					{
						badgeNumber = (String) contact_info.get("badge_id");
						emailId = getEmailId();
					}
					else
					{
						badgeNumber = getBadgeId();
						emailId = (String) contact_info.get("email_id");
					}
					
					// fill empty lead fields from the returned contact info
					Lead currentLead = context.findLeadByID((Long) contactInfo.get("lead_id"));

					// The badge is filled only when the request sent none, and the email only when
					// the lead has none.
					if (hasEmailId())
					{
						if (TextUtils.isEmpty(getBadgeId()))
						{
							currentLead.setBadgeNumber(badgeNumber);
						}
					}
					else
					{
						if (isNullOrEmpty(currentLead.getEmailAddress()))
						{
							currentLead.setEmailAddress(emailId);
						}
					}

					// Checked before the uid is overwritten below, so setLeadCountStatus runs only
					// the first time this lead receives a uid.
					if (TextUtils.isEmpty(currentLead.getUid()))
					{
						show.setLeadCountStatus(currentLead.getID());
					}
					if (contact_info.containsKey("uid")) currentLead.setUid((String) contact_info.get("uid"));

					// Each contact field is copied from the server only when the local value is
					// null or empty, so local values are never overwritten; a field the server
					// omits stays as it is.
					if (isNullOrEmpty(currentLead.getFirstName()))
					{
						if (contact_info.containsKey("first_name")) currentLead.setFirstName((String) contact_info.get("first_name"));
					}

					if (isNullOrEmpty(currentLead.getLastName()))
					{
						if (contact_info.containsKey("last_name")) currentLead.setLastName((String) contact_info.get("last_name"));
					}

					if (isNullOrEmpty(currentLead.getLeadTitle()))
					{
						if (contact_info.containsKey("title")) currentLead.setLeadTitle((String) contact_info.get("title"));
					}

					if (isNullOrEmpty(currentLead.getPrimaryCompanyName()))
					{
						if (contact_info.containsKey("company_name")) currentLead.setPrimaryCompanyName((String) contact_info.get("company_name"));
					}

					if (isNullOrEmpty(currentLead.getSecondaryCompanyName()))
					{
						if (contact_info.containsKey("secondary_company")) currentLead.setSecondaryCompanyName((String) contact_info.get("secondary_company"));
					}

					if (isNullOrEmpty(currentLead.getPrimaryAddress()))
					{
						if (contact_info.containsKey("address_1")) currentLead.setPrimaryAddress((String) contact_info.get("address_1"));
					}

					if (isNullOrEmpty(currentLead.getSecondaryAddress()))
					{
						if (contact_info.containsKey("address_2")) currentLead.setSecondaryAddress((String) contact_info.get("address_2"));
					}

					if (isNullOrEmpty(currentLead.getCity()))
					{
						if (contact_info.containsKey("city")) currentLead.setCity((String) contact_info.get("city"));
					}

					if (isNullOrEmpty(currentLead.getStateName()))
					{
						if (contact_info.containsKey("state")) currentLead.setStateName((String) contact_info.get("state"));
					}

					if (isNullOrEmpty(currentLead.getZipCode()))
					{
						if (contact_info.containsKey("zipcode")) currentLead.setZipCode((String) contact_info.get("zipcode"));
					}

					if (isNullOrEmpty(currentLead.getCountry()))
					{
						if (contact_info.containsKey("country")) currentLead.setCountry((String) contact_info.get("country"));
					}

					if (isNullOrEmpty(currentLead.getPhoneNumber()))
					{
						if (contact_info.containsKey("phone_number")) currentLead.setPhoneNumber((String) contact_info.get("phone_number"));
					}

					if (isNullOrEmpty(currentLead.getFaxNumber()))
					{
						if (contact_info.containsKey("fax_number")) currentLead.setFaxNumber((String) contact_info.get("fax_number"));
					}

					// Unlike the fields above, this overwrites any local value, and String.valueOf
					// turns a JSON null into the text "null".
					if (event.containsKey("lead_ext_api_url")) currentLead.setLeadExtAPIUrl(String.valueOf(event.get("lead_ext_api_url")));

					currentLead.setNeedsTobeBackedUp(true);

					// Replaced by PrintStatus_None only when the current status is the enum's
					// first constant.
					if (currentLead.getPrintStatus().ordinal() == 0) currentLead.setPrintStatus(Lead.PrintStatus.PrintStatus_None);
					currentLead.handleSyncSuccess();
					currentLead.setRecordDirty(true);
					this.show.setRecordDirty(true);
					// Saved before demographics and update_result are read, so the synced state is
					// stored even if later parsing throws.
					context.save();

					Traces.StatusCode responseCode = Traces.StatusCode.getCodeSuccess();

					JsonArray demographics = (JsonArray) event.get("demographics");
					if (demographics != null)
					{
						AppLogger.log("Webaction_demographics", demographics.toJsonString());
						for (int index = 0; index < demographics.size(); index++)
						{
							Map question = (JsonMap) demographics.get(index);
							String demographicQuestionUid = (String) question.get("uid");

							// Questions without a uid are skipped; an unknown uid creates a
							// question with empty text and display sequence 1.
							if (!TextUtils.isEmpty(demographicQuestionUid))
							{
								JsonArray answers = (JsonArray) question.get("answers");
								Demographic_Question demoQuestion;
								if (Demographic_Question.exists(context, this.show, demographicQuestionUid))
								{
									demoQuestion = context.findDemographicQuestionByUID(demographicQuestionUid);
								}
								else
								{
									demoQuestion = Demographic_Question.createNewDemoGraphicQuestion(context, this.show, demographicQuestionUid, "", 1);
								}

								if ((demoQuestion != null))
								{
									if (answers != null)
									{
										List answersList = new ArrayList();
										for (int i = 0; i < answers.size(); i++)
										{
											Map answer = (JsonMap) answers.get(i);

											Demographic_Answer demoAnswer = null;
											String uid = (String) answer.get("uid");
											String text = (String) answer.get("text");
											// Non-blank text is trimmed, stored on the answer and
											// saved at once. Null or empty text calls
											// getDemoGraphicAnswer with empty text, and text of
											// only spaces does neither. Every answer is then
											// fetched again by question and uid, and only those
											// found are linked to the lead.
											if (!TextUtils.isEmpty(text))
											{
												String trimmedText = text.trim();
												if (trimmedText.length() > 0)
												{
													demoAnswer = Demographic_Answer.getDemoGraphicAnswer(context, demoQuestion, uid, trimmedText, 1);
													demoAnswer.setUid(uid);
													demoAnswer.setAnswerText(trimmedText);
													demoAnswer.setDisplaySequence(1);
													demoAnswer.setRecordDirty(true);
													context.save();
												}
											}
											else
											{
												demoAnswer = Demographic_Answer.getDemoGraphicAnswer(context, demoQuestion, uid, "", 1);
											}

											demoAnswer = context.findDemoGraphicAnswerByQuestionAnswerID(demoQuestion, uid);
											if (demoAnswer != null)
											{
												answersList.add(demoAnswer);
											}
										}

										Iterator i$ = answersList.iterator();
										for (; i$.hasNext();)
										{
											Demographic_Answer dem = (Demographic_Answer) i$.next();
											dem.setLead(currentLead);
										}
										// Set only for the question whose uid is the event number
										// followed by PRODUCTS, with display sequence -1 and at
										// least one linked answer; event 42 needs the uid
										// "42PRODUCTS".
										if ((answersList.size() > 0) && (demoQuestion.getUid().equals(this.show.getEventNumber() + "PRODUCTS")) && (demoQuestion.getDisplaySequence() == -1))
										{
											currentLead.setHasMatchedExhibitors(true);
											currentLead.setRecordDirty(true);
										}
										context.save();

									}
								}
							}
						}
					}

					// Rebuilt as on the failure path, plus bit 16 when rating_update_success is
					// present and false; any failed part queues the lead for another sync and
					// saves.
					Map update_result = (JsonMap) event.get("update_result");

					if (update_result != null)
					{
						boolean needsTobeSynced = false;

						currentLead.resetContentUpdateFlag();

						if (!((Boolean)update_result.get("contact_info_update_success")).booleanValue())
						{
							currentLead.addContentUpdateFlag(1);
							needsTobeSynced = true;
						}
						if (!((Boolean)update_result.get("surveys_update_success")).booleanValue())
						{
							currentLead.addContentUpdateFlag(4);
							needsTobeSynced = true;
						}
						if (!((Boolean)update_result.get("qualifiers_update_success")).booleanValue())
						{
							currentLead.addContentUpdateFlag(2);
							needsTobeSynced = true;
						}
						if (!((Boolean)update_result.get("notes_update_success")).booleanValue())
						{
							currentLead.addContentUpdateFlag(8);
							needsTobeSynced = true;
						}
						if ((update_result.containsKey("rating_update_success")) && !((Boolean)update_result.get("rating_update_success")).booleanValue())
						{
							currentLead.addContentUpdateFlag(16);
							this.lead.setRecordDirty(true);
							currentLead.markAsNeedsToSync();
							context.save();
						}
						else
						{
							if (needsTobeSynced)
							{
								this.lead.setRecordDirty(true);
								currentLead.markAsNeedsToSync();
								context.save();
							}

						}
					}

					// Success is logged even when some parts were re-flagged for another sync.
					logTraceEvent(responseCode, trace);

				}
				else
				{

					// A missing event entry is logged as a response-dictionary error, the same
					// code used for a missing response below.
					logTraceEvent(Traces.StatusCode.getCodeResponseDicError(), trace);
				}

			}
			else
			{

				logTraceEvent(Traces.StatusCode.getCodeResponseDicError(), trace);
			}

		}
		else
		{

			logTraceEvent(Traces.StatusCode.getCodeResponseDataError(), trace);
		}

	}

	public void setAddress2(String address2)
	{
		contactInfo.put("address_2", address2);

	}

	public void setSecondaryCompany(String secondaryCompany)
	{
		contactInfo.put("secondary_company", secondaryCompany);
	}

	public void setState(String stateName)
	{
		// Uses the same "state" key that onSuccess reads from the server's contact_info.
		contactInfo.put("state", stateName);
	}
}
