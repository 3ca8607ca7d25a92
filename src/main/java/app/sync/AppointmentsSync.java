/*
 * Syncs one show's appointments in both directions. The constructor loads the "appointmentList"
 * servlet for the show, clears the shared refreshed flag, bumps the active request count and
 * attaches locally dirty appointments as "accepted", "changed" and "declined" parameters. When the
 * response arrives, onSuccess records the server's last-updated time and creates or updates
 * appointments from the event's list. New appointments are linked to a matching lead where one
 * exists. It then clears dirty flags on the ids the server echoes back, and on every outcome sets
 * refreshed and calls onRequestFinished.
 */
package app.sync;

import android.content.Intent;
import android.text.TextUtils;

import analytics.Traces;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.TimeUtils;
import com.dranovio.exhibitor.models.Appointment;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonArray;
import json.JsonMap;

public class AppointmentsSync extends WebActionRequest{

	/**
	 * Static, so shared by every instance: false from the latest construction of any sync until an
	 * onSuccess finishes, so a new sync resets it even while another is still pending.
	 */
	private static boolean refreshed;
	/**
	 * Every lookup in this class uses targetShow.
	 */
	private Show targetShow;

	public AppointmentsSync(Show show) {
		this.targetShow = show;
		loadActionFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("appointmentList", show));
		setRefreshed(false);
		incrementActiveCount();

		//add all dirty appointments to push to server
		pushDirtyAppointments();
	}

	/**
	 * Builds the outgoing parameters from appointments with dirty=1, grouped by status: 2 goes
	 * under "accepted" as plain ids, 0 under "changed" as maps of uid plus start and end times,
	 * and 4 and 6 together under "declined". A group with no matches adds no parameter, so with
	 * nothing dirty none of the three keys is sent.
	 */
	private void pushDirtyAppointments() {
		List<Appointment> approvedAppointments = Appointment.appointmentsThatMatchPredicate(targetShow, "dirty=1 status=2", null, true);
		List<Appointment> changedAppointments = Appointment.appointmentsThatMatchPredicate(targetShow, "dirty= 1 status=0", null, true);
		List<Appointment> declinedAppointments = new ArrayList<Appointment>();
		declinedAppointments.addAll(Appointment.appointmentsThatMatchPredicate(targetShow, "dirty=1 status=4", null, true));
		declinedAppointments.addAll(Appointment.appointmentsThatMatchPredicate(targetShow, "dirty=1 status=6", null, true));

		if(approvedAppointments.size() > 0) {
			List<String> uids = new ArrayList<String>(approvedAppointments.size());
			for (Appointment a : approvedAppointments) {
				uids.add(a.getAppointmentID());
			}
			putParam("accepted", uids);
		}
		if(changedAppointments.size() > 0){
			List<Map> uids = new ArrayList<>(changedAppointments.size());
			for(Appointment a: changedAppointments){
				Map map = new HashMap<>();
				map.put("uid", a.getAppointmentID());
				// getTime() gives milliseconds since the epoch, e.g. a Date one second past the
				// epoch is sent as 1000.
				map.put("start_datetime", a.getStartDateTime().getTime());
				map.put("end_datetime", a.getEndDateTime().getTime());
				uids.add(map);
			}
			putParam("changed", uids);
		}
		if(declinedAppointments.size() > 0) {
			List<String> uids = new ArrayList<String>(declinedAppointments.size());
			for (Appointment a : declinedAppointments) {
				uids.add(a.getAppointmentID());
			}
			putParam("declined", uids);
		}
	}

	public static boolean isRefreshed() {
		return refreshed;
	}

	//remove the dirty flag from these appointments
	private void clearDirtyFlags(JsonArray array) {
		// Each element's string form is taken as an appointment id, and ids with no local
		// appointment are skipped. The context is saved after every element rather than once at
		// the end. A null or empty array does nothing.
		ManagedObjectContext managedObjectContext = ManagedObjectContext.getInstance();
		if(array != null && array.size() > 0) {
			for (int i = 0; i < array.size(); i++) {
				String attUID = (array.get(i)).toString();
				Appointment appointment = managedObjectContext.findAppointmentByApptID(attUID);
				if(appointment != null){
					appointment.setDirty(false);
				}
				managedObjectContext.save();
			}
		}
	}

	public static void setRefreshed(boolean refreshed) {
		AppointmentsSync.refreshed = refreshed;
	}

	/**
	 * Accepts null or text with no double quote and no backslash, because the value is placed
	 * between double quotes in the lead predicate. For example, "O'Neil" passes, while a name
	 * holding a double quote fails and the lead lookup is skipped.
	 */
	private static boolean fitsQuotedValue(String value) {
		return value == null || (value.indexOf('"') < 0 && value.indexOf('\\') < 0);
	}

	@Override
	public void onSuccess(Object payload) {
		Trace trace = analytics.Traces.startClassResponseTrace(this.getClass());
		super.onSuccess(payload);
		JsonMap rootMap = (JsonMap) payload;
		Traces.StatusCode status;
		if (rootMap != null) {
			JsonMap response = (JsonMap) rootMap.get("response");

			if (response != null) {
				ManagedObjectContext managedObjectContext = ManagedObjectContext.getInstance();
				JsonMap event = (JsonMap) response.get(targetShow.getEventNumber() + "");
				// The servlet's last-updated time is stored before the event entry is checked, so
				// it advances even when the response has no entry for this show.
				long lastUpdatedTime = (Long) response.get("last_updated_datetime");
				managedObjectContext.updateWebActionServletTime("appointmentList", targetShow, lastUpdatedTime);
				// Everything below, including clearing dirty flags, needs the entry keyed by this
				// show's event number. Without it the status is a dictionary error.
				if(event != null) {
					JsonArray appointments = (JsonArray) event.get("appointments");

					if (appointments != null) {
						if (appointments.size() > 0) {
							for (int i = 0; i < appointments.size(); i++) {
								JsonMap appointmentMap = (JsonMap) appointments.get(i);
								String apptID = (String) appointmentMap.get("uid");
								int appointmentStatus = getInt(appointmentMap, "status");
								String firstName = (String) appointmentMap.get("first_name");
								String lastName = (String) appointmentMap.get("last_name");
								String company = (String) appointmentMap.get("company_name");
								Appointment appointment;
								// A new appointment is linked to the first lead whose first name,
								// last name and company all match exactly. If any value fails
								// fitsQuotedValue or nothing matches, the names are kept on the
								// appointment itself.
								if (!Appointment.exists(managedObjectContext, apptID)) {
									appointment = Appointment.createNewAppointment(managedObjectContext, apptID);
									List<Lead> leadsThatMatchPredicate = new ArrayList<Lead>();
									if (fitsQuotedValue(firstName) && fitsQuotedValue(lastName) && fitsQuotedValue(company)) {
										String predicate = String.format("firstName=\"%s\" lastName=\"%s\" primaryCompanyName=\"%s\"", firstName, lastName, company);
										leadsThatMatchPredicate = managedObjectContext.getAllLeadsThatMatchPredicate(targetShow, predicate, null, false);
									}
									if (leadsThatMatchPredicate.size() > 0) {
										appointment.setLead(leadsThatMatchPredicate.get(0));
									} else {
										appointment.setLeadFirstName(firstName);
										appointment.setLeadLastName(lastName);
										appointment.setLeadCompany(company);
									}
								} else {
									appointment = Appointment.getAppointment(managedObjectContext, apptID);
								}

								// Non-empty names from the server overwrite the stored ones on
								// every sync, for new and existing appointments alike, while empty
								// or missing names leave them unchanged.
								if (!TextUtils.isEmpty(firstName)) {
									appointment.setLeadFirstName(firstName);
								}
								if (!TextUtils.isEmpty(lastName)) {
									appointment.setLeadLastName(lastName);
								}
								if (!TextUtils.isEmpty(company)) {
									appointment.setLeadCompany(company);
								}
								appointment.setLocation((String) appointmentMap.get("booth_numb"));
								appointment.setStartDateTime(TimeUtils.getDate(getLong(appointmentMap, "start_datetime")));
								appointment.setEndDateTime(TimeUtils.getDate(getLong(appointmentMap, "end_datetime")));
								appointment.setEvent(targetShow);
								appointment.setStatus(appointmentStatus);
								appointment.setRecordDirty(true);
							}
							// Saving and the update broadcast happen once, and only when the list
							// had at least one entry.
							managedObjectContext.save();
							ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.NOTIFY_APPOINTMENTS_UPDATED"));
						}
					}

					//clear dirty flag for successfully updated appointments
					clearDirtyFlags((JsonArray)event.get("declined"));
					clearDirtyFlags((JsonArray)event.get("accepted"));
					clearDirtyFlags((JsonArray)event.get("changed"));

					status = Traces.StatusCode.getCodeSuccess();
				}else{
					status = Traces.StatusCode.getCodeResponseDicError();
				}
			} else {
				status = Traces.StatusCode.getCodeResponseDicError();
			}
		} else {
			status = Traces.StatusCode.getCodeResponseDataError();
		}
		// These three steps run on every outcome, so the refreshed flag and the request count are
		// settled even after a data or dictionary error.
		recordResult(status, trace);
		setRefreshed(true);
		onRequestFinished();
	}
}
