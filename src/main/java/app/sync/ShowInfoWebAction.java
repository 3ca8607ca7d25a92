/*
 * Fetches the "getShowInfo" data for one show and copies it into the local store. Each constructor
 * loads the stored servlet record for that name and show and clears the static resultsSet flag.
 * onSuccess looks up the show's entry in the response map and writes its fields onto the show
 * record found by event number and order id. It flags bad time ranges app-wide, stores order
 * tracking labels, contact emails and barcode formats, then saves. It records the server's update
 * time, broadcasts the change, loads local dynamic fields when the show has no filter groups, and
 * finally sets resultsSet to true.
 */
package app.sync;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.exhibitor.AlarmReceiver;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.FilterConstants;
import com.dranovio.exhibitor.models.BarcodeMapping;
import com.dranovio.exhibitor.models.Config;
import com.dranovio.exhibitor.models.Email;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.TimeUtils;
import com.google.firebase.perf.metrics.Trace;

import analytics.Traces;
import analytics.Traces.StatusCode;
import json.JsonArray;
import json.JsonMap;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.Locale;

public class ShowInfoWebAction extends CallbackWebActionRequest {

	private Show targetShow;
	/**
	 * Shared by every instance: each constructor sets it to false, and onSuccess sets it to true
	 * at its end unless it returns early on an "error" key.
	 */
	private static boolean resultsSet;

	public ShowInfoWebAction(Show show) {
		super();
		// With this constructor the inherited checkShowInfo is always false; the two-argument
		// constructor lets the caller choose.
		checkShowInfo = false;
		this.targetShow = show;
		// The request is set up from the stored web-action record for "getShowInfo" and this show,
		// the same key that onSuccess later updates with the server time.
		loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet(
			"getShowInfo", show));
		ShowInfoWebAction.setResultsSet(false);
	}

	public ShowInfoWebAction(Show mShow, boolean checkShowInfo) {
		super();
		this.checkShowInfo = checkShowInfo;
		this.targetShow = mShow;
		loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet(
			"getShowInfo", mShow));

		setResultsSet(false);
	}

	public static void setResultsSet(boolean resultsSet) {
		ShowInfoWebAction.resultsSet = resultsSet;
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void onSuccess(Object results) {
		Log.e("MOC", "ShowInfo setResultsData started show:" + targetShow.eventUniqueID());
		AbstractMap result = null;
		Trace trace = Traces.startClassResponseTrace(this.getClass());
		// The base handling runs before this class reads the map, and the trace is already started
		// so the whole parse is timed.
		super.onSuccess(results);

		//Getting result map from the server side
		JsonMap response = (JsonMap) results;
		AppLogger.info("getShowInfo", "show*******" + response.keySet());

		// The "response" value is a map keyed by event number as text, so event number 1234 is
		// looked up under "1234".
		if ((result = (JsonMap) response.get("response")) != null) {
			ManagedObjectContext moc = ManagedObjectContext.getInstance();
			JsonMap mShowMap = (JsonMap) result.get(
				String.valueOf(targetShow.getEventNumber()));
			if (mShowMap != null) {
				// The old invalid flag is kept before it is cleared, so a forced sync starts at
				// the end only when a show that was flagged invalid is now valid.
				boolean showAPiNotRespond = ExhibitorApp.isShowTimeInvalid();
				ExhibitorApp.setShowTimeInvalid(false);
				ExhibitorApp.setShowTimeErrorMessage("");
				// The record updated is the one found by event number and order_id, which can be a
				// different object from targetShow.
				Show mShow = moc.findShowByActivationCode(targetShow.getEventNumber(),
					String.valueOf(getLong(mShowMap, "order_id")));
				Log.e("MOC", "ShowInfo start mShow:" + mShow.eventUniqueID());
				JsonArray contactEmails = (JsonArray) mShowMap.get("contact_us_email");
				String showInfo = (String) mShowMap.get("show_description");
				Long apptStartTime = getLong(mShowMap, "appt_start_date");
				Long apptStopTime = getLong(mShowMap, "appt_end_date");
				String userGuideVideourl = (String) mShowMap.get("help_video_url");

				// Only a time zone sent by the server changes the shared TimeUtils zone; when the
				// key is absent, only the show record gets the default zone.
				if (mShowMap.containsKey("show_time_zone")) {
					String timeZone = (String) mShowMap.get("show_time_zone");
					mShow.setTimeZone(timeZone);
					TimeUtils.setCurrentTimeZone(timeZone);
				} else {
					mShow.setTimeZone("America/Chicago");
				}
				mShow.setInfo(showInfo);
				if (apptStartTime != null) {
					mShow.setAppointmentStartTime(TimeUtils.getDate(apptStartTime));
				}
				if (apptStopTime != null) {
					mShow.setAppointmentStopTime(TimeUtils.getDate(apptStopTime));
				}
				if (userGuideVideourl != null) {
					mShow.setUserGuideVideoURL(userGuideVideourl);
				}

				// Epoch milliseconds are stored as US-format text in the device's default time
				// zone; for example 0 ms with a UTC default gives "01/01/1970 00:00:00".
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
				mShow.setShowName((String) mShowMap.get("show_name"));
				mShow.setUserName((String) mShowMap.get("user_name"));
				mShow.setOrgID((String) mShowMap.get("company_id"));
				mShow.setReceiptNumber(String.valueOf(getLong(mShowMap, "order_id")));

				mShow.setStartTime(dateFormat.format(new Date(getLong(
					mShowMap, "show_start_date"))));
				mShow.setStopTime(dateFormat.format(new Date(getLong(
					mShowMap, "show_end_date"))));
				mShow.setStartLeadEntryTime(dateFormat.format(new Date(
					getLong(mShowMap, "start_lead_entry_date"))));
				mShow.setStopLeadEntryTime(dateFormat.format(new Date(
					(Long) mShowMap.get("end_lead_entry_date"))));


				// Only the first failing range is reported, checked in this order: appointments
				// (only when APPOINTMENTS_ENABLED), then lead entry, then show times. Each check
				// fails only when the start is after the end.
				if ((FilterConstants.APPOINTMENTS_ENABLED) &&
					(mShow.getAppointmentStartTime().getTime() > mShow.getAppointmentStopTime().getTime())) {
					ExhibitorApp.setShowTimeInvalid(true);
					ExhibitorApp.setShowTimeErrorMessage("Invalid Appointment end time configured");
				} else if (mShow.getStartLeadEntryTime().getTime() > mShow.getStopLeadEntryTime().getTime()) {
					ExhibitorApp.setShowTimeInvalid(true);
					ExhibitorApp.setShowTimeErrorMessage("Invalid Lead end time configured");
				} else if (mShow.getStartTime().getTime() > mShow.getStopTime().getTime()) {
					ExhibitorApp.setShowTimeInvalid(true);
					ExhibitorApp.setShowTimeErrorMessage("Invalid end time configured");
				}
				mShow.setAppointmentsEnabled(getBoolean(mShowMap,
					"appointments_enabled"));
				mShow.setPressReleaseEnabled(getBoolean(mShowMap,
					"press_release_enabled"));
				mShow.setVideoEnabled(getBoolean(mShowMap, "video_enabled"));
				mShow.setLiteratureEnabled(getBoolean(mShowMap,
					"literature_enabled"));
				mShow.setLiteratureTitle((String) mShowMap.get("literature_title"));
				mShow.setRecordDirty(true);
				mShow.setChecksumEnabled(getBoolean(mShowMap, "check_sum_enabled"));
				// Optional keys like this one are written only when present, so an absent key
				// leaves the stored value unchanged.
				if (mShowMap.containsKey("is_matching_enabled")) {
					mShow.setMatchingEnabled(getBoolean(mShowMap, "is_matching_enabled"));
				}

				if (mShowMap.containsKey("username")) {
					mShow.setWebUserId((String) mShowMap.get("username"));
				}
				if (mShowMap.containsKey("password")) {
					mShow.setWebUserPwd((String) mShowMap.get("password"));
				}
				if (mShowMap.containsKey("contactUsInfo")) {
					mShow.setContactUsInfo((String) mShowMap.get("contactUsInfo"));
				}

				// Scan mode is kept as JSON array text. A missing value, a value that is not an
				// array, or an empty array all store "[256]".
				if (mShowMap.get("scan_mode") != null
					&& mShowMap.get("scan_mode") instanceof JsonArray) {
					JsonArray scanModeArr = (JsonArray) mShowMap.get("scan_mode");
					AppLogger.info("getShowInfo", "Scan Arr-------" + scanModeArr.toJsonString());
					if (scanModeArr.size() > 0) {
						mShow.setScanMode(scanModeArr.toJsonString());

					} else {
						mShow.setScanMode("[256]");
					}

				} else {
					mShow.setScanMode("[256]");
				}

				if (mShowMap.containsKey("scan_lib")) {
					AppLogger.info("getShowInfo", "Scan lib-------" + mShowMap.get("scan_lib").toString());
					mShow.setScan_lib(mShowMap.get("scan_lib").toString());
				}

				if (mShowMap.containsKey("turnoutnow_act_code")) {
					mShow.setActivation_code(mShowMap.get("turnoutnow_act_code").toString());
				}

				if (mShowMap.containsKey(FilterConstants.SIGNATURE_ENABLED_KEY)) {
					mShow.setSignature_enabled(getBoolean(mShowMap, FilterConstants.SIGNATURE_ENABLED_KEY));

				}

				if (mShowMap.containsKey(FilterConstants.RATING_ENABLED_KEY)) {
					mShow.setRating_enabled(getBoolean(mShowMap, FilterConstants.RATING_ENABLED_KEY));
				}
				// When ext_api_enabled is present, ext_api_url and ext_api_button_title are read
				// too, through toString.
				if (mShowMap.containsKey("ext_api_enabled")) {
					mShow.setExt_api_enabled(getBoolean(mShowMap, "ext_api_enabled"));
					mShow.setExt_api_url(mShowMap.get("ext_api_url").toString());
					mShow.setExt_api_button_title(mShowMap.get("ext_api_button_title").toString());
				}

				// The presence of the end date also controls reading the start date, so both are
				// written together.
				if (mShowMap.containsKey("exh_hall_end_date")) {
					mShow.setExh_hall_start_date(dateFormat.format(new Date(
						getLong(mShowMap, "exh_hall_start_date"))));
					mShow.setExh_hall_end_date(dateFormat.format(new Date(
						getLong(mShowMap, "exh_hall_end_date"))));

					// The alarm is scheduled only for targetShow with a non-empty activation code and
					// an exhibit hall end date still in the future.
					if (!TextUtils.isEmpty(targetShow.getActivation_code())) {
						if (targetShow.getExh_hall_end_date().after(TimeUtils.now())) {
							AlarmReceiver.setTurnOutAlarm(targetShow.getExh_hall_end_date().getTime());
						}

					}
				}

				if (mShowMap.containsKey("cool_down_time")) {
					mShow.setCoolDownTime(getInt(mShowMap, "cool_down_time"));
				}

				mShow.setShowShortName((String) mShowMap.get("show_short_name"));

				if (mShowMap.containsKey("duplicate_lead_enabled")) {
					mShow.setDuplicate_lead_flag(getBoolean(mShowMap, "duplicate_lead_enabled"));
				}
				// Order tracking counts as enabled only when the labels array is present and has
				// at least one entry.
				final JsonArray mOrderTrackingLabels = (JsonArray) mShowMap.get("order_tracking_labels");
				boolean mIsOrderTrackingEnabled = mOrderTrackingLabels != null
					&& mOrderTrackingLabels.size() > 0;
				mShow.setOrderTrackingEnabled(mIsOrderTrackingEnabled);

				//Order tracking Labels

				if (mIsOrderTrackingEnabled) {
					if (mOrderTrackingLabels != null) {
						for (int i = 0; i < mOrderTrackingLabels.size(); i++) {
							JsonMap mOrderInfo = (JsonMap) mOrderTrackingLabels.get(i);

							String mUser = (String) mOrderInfo.get("field_name");
							String mConfigValue = (String) mOrderInfo.get("field_value");
							// Each label is passed as a Config named "Order~" plus its field name;
							// for example field_name "Booth" with value "12" gives "Order~Booth" =
							// "12".
							Config.getConfig(moc, mShow,
								"Order~" + mUser, mConfigValue);
						}
					}
				}

				if (contactEmails != null) {
					// Each contact address is passed with its show to Email.getEmail; a null or
					// empty array adds nothing.
					for (int i = 0; i < contactEmails.size(); i++) {
						Email.getEmail(moc, mShow,
							(String) contactEmails.get(i));
					}
				}

				JsonArray badgeFormats = (JsonArray) mShowMap
					.get("badge_formats");
				if (badgeFormats != null) {
					for (int i = 0; i < badgeFormats.size(); i++) {
						JsonMap badgeInfo = (JsonMap) badgeFormats
							.get(i);
						String formatID = (String) badgeInfo
							.get("format_id");
						int mFieldCount = getInt(badgeInfo,
							"field_count");
						String delimiter = (String) badgeInfo
							.get("delimiter");
						String startSeq = (String) badgeInfo
							.get("start_seq");
						String termSeq = (String) badgeInfo
							.get("term_seq");
						String fName = (String) badgeInfo
							.get("fn_order");
						String lName = (String) badgeInfo
							.get("ln_order");
						String badgeOrder = (String) badgeInfo
							.get("badge_order");
						// Each order string holds a position after "::"; for example "fn::2"
						// splits into ["fn", "2"], so the position is 2. Index 1 must exist and be
						// an integer.
						String[] fNames = fName.split("::");
						String[] lNames = lName.split("::");
						String[] badgeOrders = badgeOrder.split("::");

						// The field position follows the "::" separator
						int mFNamePos, mLNamePos, mBadgeNumberPos;

						mFNamePos = Integer.parseInt(fNames[1]);
						mLNamePos = Integer.parseInt(lNames[1]);
						mBadgeNumberPos = Integer.parseInt(badgeOrders[1]);

						// Mappings are keyed per show by the integer format id, so format "3"
						// updates the mapping for id 3.
						BarcodeMapping barcodeMap = BarcodeMapping
							.getMapping(moc, mShow,
								Integer.parseInt(formatID));
						barcodeMap.setFieldCount(mFieldCount);
						// A null start sequence or the literal text "null" (any case) is stored as
						// an empty string; the terminator below is handled the same way.
						if (startSeq == null
							|| (startSeq.equalsIgnoreCase("null"))) startSeq = "";
						barcodeMap.setStartSeq(startSeq);

						if (termSeq == null
							|| (termSeq.equalsIgnoreCase("null"))) termSeq = "";

						barcodeMap.setTermSeq(termSeq);
						barcodeMap.setDelimiter(delimiter);

						barcodeMap.setFirstNameOrder(mFNamePos);
						barcodeMap.setLastNameOrder(mLNamePos);
						barcodeMap.setBadgeNumberOrder(mBadgeNumberPos);
					}
					// One save covers all badge formats, and it runs only when the array was
					// present.
					moc.save();
				}

				mShow.setRecordDirty(true);

				moc.save();

				// The update time comes from the outer response map, not the show entry, and is
				// stored against targetShow for the "getShowInfo" servlet.
				long lastUpdated = (Long) result
					.get("last_updated_datetime");
				moc.updateWebActionServletTime(
					"getShowInfo", targetShow, lastUpdated);

				ExhibitorApp.sendLocalBroadcast(new Intent().setAction("com.dranovio.exhibitor.NOTIFY_SHOW_UPDATED"));

				logTraceEvent(StatusCode.getCodeSuccess(), trace);
				Log.e("MOC", "ShowInfo end mShow:" + mShow.eventUniqueID());
				if (showAPiNotRespond && !ExhibitorApp.isShowTimeInvalid()) {
					SyncScheduler.getInstance().forceStart();
				}
			} else {
				// The response map had no entry for this show's event number, so nothing is
				// written and the trace is marked as a response error.
				logTraceEvent(StatusCode.getCodeResponseDicError(), trace);
			}
		} else {
			// The error fields are inherited from the base request. Code "401" also sends a local
			// auth failure broadcast with the page type and message.
			errorMessage = response.get("error_message");
			errorCode = response.get("error_code");
			if ("401".equals(errorCode)) {
				Intent authFailure = new Intent("com.dranovio.exhibitor.NOTIFY_AUTH_FAILURE");
				authFailure.putExtra("PageType", SyncScheduler.class.getSimpleName());
				authFailure.putExtra("message", errorMessage != null ? errorMessage.toString() : null);
				ExhibitorApp.sendLocalBroadcast(authFailure);
			}
			logTraceEvent(StatusCode.getCodeResponseDicError(), trace);
		}

		// Only an "error" key stops here. A reply without "response" and without "error" still
		// goes on to the filter check and sets resultsSet.
		if (response.containsKey("error")) {
			return;
		}
		ManagedObjectContext.getInstance().save();
		// With no filter groups for the show, it is marked as having no dynamic fields and the
		// local field definitions are loaded.
		long filterCount = ManagedObjectContext.getInstance().findAllFilterGroupCountForShow(targetShow);
		if (filterCount == 0) {
			AppLogger.info("dynamicFields", "**********Execute local json");
			targetShow.setIsDynamicFieldAdded(false);
			DynamicFieldsLocalLoader.getInstance().initialize();
		}
		ManagedObjectContext.getInstance().save();
		setResultsSet(true);
		Log.e("MOC", "ShowInfo setResultsData Ended showID:" + targetShow.eventNumber + "receiptNumber:" + targetShow.receiptNumber);
	}

}
