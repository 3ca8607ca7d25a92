/*
 * Shows one appointment, loaded by the "uid" intent extra, and offers status actions in the action
 * bar according to its status code. refreshDetails reloads the record, fills the views and sets
 * the can* flags, and onPrepareOptionsMenu turns those flags into visible items. Each action sets
 * a new status code, marks the record dirty, saves through ManagedObjectContext and forces a sync;
 * accept then refreshes in place, while cancel, decline and delete close the screen. Proposing a
 * new time opens ChangeAppointmentActivity, and a RESULT_OK from it closes this screen too.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.Analytics;
import analytics.EventTracker;
import app.sync.SyncScheduler;
import com.dranovio.exhibitor.models.Appointment;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.util.NavigationUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppointmentDetailActivity extends BaseActivity {
	
	/**
	 * Set in refreshDetails from the appointment's current status, so they follow its changes.
	 */
	private boolean canDelete, canCancel, canProposeNewTime, canDecline, canAccept;
	/**
	 * Filled by refreshDetails from the linked lead when there is one, else from the names stored
	 * on the appointment; the decline prompt reuses the two name fields.
	 */
	private String exhibitorName, leadFirstName, leadLastName;
	/**
	 * Replaced on every refreshDetails call, so the actions work on the object returned by the
	 * latest lookup.
	 */
	private Appointment appointment;

	@Override
	public int getLayoutId() {
		return R.layout.appointment_detail;
	}

	public void acceptAppointment() {
		// Status 2 is the code refreshDetails shows with the accepted label. The screen stays
		// open: refreshDetails sets canCancel and canProposeNewTime for the new status, and
		// invalidateOptionsMenu makes onPrepareOptionsMenu run again so the menu follows.
		appointment.setStatus(2);
		appointment.setDirty(true);
		
		ManagedObjectContext.getInstance().save();
		SyncScheduler.getInstance().forceStart();
		
		refreshDetails();
		invalidateOptionsMenu();
	}
	
	public void confirmCancelAppointment() {
		// No has no listener and only dismisses the dialog. Yes sets status 6, for which
		// refreshDetails has no case, then saves, forces a sync and closes the screen.
		new AlertDialog.Builder(this)
		.setTitle(R.string.cancel_appt_button)
		.setMessage(R.string.cancel_appointment_alert_message)
		.setNegativeButton(R.string.no_button, null)
		.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				appointment.setStatus(6);
				appointment.setDirty(true);
				
				ManagedObjectContext.getInstance().save();
				SyncScheduler.getInstance().forceStart();

				finish();
			}
		})
		.show();
	}
	
	public void proposeNewTime() {
		// Request code 0 is the one onActivityResult checks; the appointment id goes as the "uid"
		// extra.
		Intent in_to = new Intent(this,
				ChangeAppointmentActivity.class);
		in_to.putExtra("uid", appointment.getAppointmentID());

		startActivityForResult(in_to, 0);
	}
	
	public void declineAppointment() {

		DialogInterface.OnClickListener confirm_handler = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this handler and are told apart by which; only the positive
				// one changes anything.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					appointment.setStatus(4);
					appointment.setDirty(true);
					
					ManagedObjectContext.getInstance().save();
					SyncScheduler.getInstance().forceStart();
					
					finish();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// cancel decline
					break;
				}
			}
		};
		
		// Builds a prompt such as "<decline message> Ann Lee?" from the names kept by
		// refreshDetails.
		StringBuilder confirm_string = new StringBuilder();
		confirm_string.append(getString(R.string.decline_appt_alert_message)).append(" ").
		append(leadFirstName).append(" ").append(leadLastName + "?"); 

		AlertDialog.Builder decline_alert_builder = new AlertDialog.Builder(this);

		decline_alert_builder.setTitle(R.string.decline_appt_alert_title)
		.setMessage(confirm_string.toString())
		.setPositiveButton(getString(R.string.decline_label),
				confirm_handler)
				.setNegativeButton(
						getString(R.string.cancel_label),
						confirm_handler).show();
	}

	public void deleteAppointment() {
		// Runs without a confirmation and sets status 4, the same code that the decline
		// confirmation sets.
		appointment.setStatus(4);
		appointment.setDirty(true);
		
		ManagedObjectContext.getInstance().save();
		SyncScheduler.getInstance().forceStart();

		finish();
	}

	@Override
	public void finish() {
		super.finish();
		NavigationUtils.doNothing(this);
	}

	private void refreshDetails() {
		getSupportActionBar().setTitle(R.string.appt_detail_title);
		
		String appointment_id = this.getIntent().getStringExtra("uid");
		appointment = ManagedObjectContext.getInstance().findAppointmentByApptID(appointment_id);
		// All flags are cleared first, so only the case matched below enables actions. A status
		// with no case leaves every action hidden and the status views with their earlier
		// contents.
		canDelete = canCancel = canProposeNewTime = canDecline = canAccept = false;
		
		if (appointment.getLead() != null) {
			leadFirstName = appointment.getLead().getFirstName();
			leadLastName = appointment.getLead().getLastName();
			exhibitorName = appointment.getLead().getPrimaryCompanyName();
		}
		else {
			leadFirstName = appointment.getLeadFirstName();
			leadLastName = appointment.getLeadLastName();
			exhibitorName = appointment.getLeadCompany();
		}
		
		// Joins only the non-empty parts: "Ann" and "Lee" give "Ann Lee", and a missing first name
		// gives "Lee" with no leading space.
		StringBuilder attendee_name = new StringBuilder();
		
		if (!TextUtils.isEmpty(leadFirstName)) {
			attendee_name.append(leadFirstName);
		}
		
		if (!TextUtils.isEmpty(leadLastName)) {
			if (!TextUtils.isEmpty(leadFirstName))
				attendee_name.append(" ");
			attendee_name.append(leadLastName);
		}

		TextView client_name_tv = (TextView) this.findViewById(R.id.client_name_text_view);
		// Text is parsed as HTML, so an entity like &amp; shows as &. An empty name leaves the
		// layout's text.
		if (!TextUtils.isEmpty(attendee_name.toString())) {
			client_name_tv.setText(Html.fromHtml(attendee_name.toString()));
		}

		TextView exhibitor_tv = (TextView) this.findViewById(R.id.exhibitor_name_text_view);
		if (!TextUtils.isEmpty(exhibitorName)) {
			exhibitor_tv.setText(Html.fromHtml(exhibitorName));
		}

		TextView status_tv = (TextView) this.findViewById(R.id.appt_status_textview);
		ImageView status_iv = (ImageView) this.findViewById(R.id.appt_status_imageview);
		TextView status_desc_tv = (TextView) this.findViewById(R.id.appt_status_desc_textview);

		switch(appointment.getStatus()) {
		case 0:
		case 1:
			status_tv.setText(R.string.pending_appt_label);
			status_iv.setImageResource(R.drawable.img_question_mark);
			status_iv.setVisibility(View.VISIBLE);
			// The description shows only for status 0, and status 0 enables no actions; status 1
			// enables decline, propose and accept.
			status_desc_tv.setVisibility(appointment.getStatus() == 0 ?
					View.VISIBLE : View.GONE);

			if (appointment.getStatus() != 0)
			{
				canDecline = true;
				canProposeNewTime = true;
				canAccept = true;
			}
			break;

		case 2:
			status_tv.setText(R.string.accepted_appointment_label);
			status_iv.setImageResource(R.drawable.img_checkmark_green);
			status_iv.setVisibility(View.VISIBLE);

			canCancel = true;
			canProposeNewTime = true;
			break;

		// Statuses 3 and 5 share the canceled label and allow only delete.
		case 3:
		case 5:
			status_tv.setText(R.string.canceled_appointment_label);
			status_iv.setVisibility(View.VISIBLE);
			status_iv.setImageResource(R.drawable.img_x_red);

			canDelete = true;
			break;
		}
		
		TextView location_tv = (TextView) this.findViewById(R.id.appt_location_textview);
		location_tv.setText(getString(R.string.booth_label) + " " + appointment.location);

		// Formatted in the app's zone, followed by that zone's name.
		DateFormat day_df = new SimpleDateFormat("EEE, MMM dd, yyyy");

		day_df.setTimeZone(TimeUtils.getCurrentTimeZone());

		TextView date_tv = (TextView) this.findViewById(R.id.appt_day_textview);
		date_tv.setText(day_df.format(appointment.getStartDateTime()) + " " + ExhibitorApp.getTimeZoneName());

		DateFormat time_df = new SimpleDateFormat("hh:mm aa");

		time_df.setTimeZone(TimeUtils.getCurrentTimeZone());		

		TextView time_tv = (TextView) this.findViewById(R.id.appt_time_textview);

		Date stop_dt = new Date(appointment.getEndDateTime().getTime());
		// Example: a start of 9:30 and an end of 10:00 in the app's zone show as "09:30 AM - 10:00
		// AM".
		time_tv.setText(time_df.format(appointment.getStartDateTime()) + " - " + time_df.format(stop_dt));

		EventTracker.logScreenView(this, EventTracker.ScreenType.getSurveyListScreen(), getClass());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the propose-new-time request uses code 0, and when that screen returns RESULT_OK
		// this one closes as well.
		if ((requestCode == 0) && (resultCode == RESULT_OK)) {
			finish();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// back button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
				
		// onResume calls refreshDetails too, so on first start the record is loaded and the views
		// filled twice.
		refreshDetails();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Each action item records its analytics event before it acts, and every item, handled or
		// not, is still passed on to super.
		switch (item.getItemId()) {
			case R.id.accept_appt_menu_item:
				Analytics.events.trackAccept();
				
				acceptAppointment();
				break;
				
			case R.id.cancel_appt_menu_item:
				Analytics.events.trackCancel();
				
				confirmCancelAppointment();
				break;
				
			case R.id.decline_appt_menu_item:
				Analytics.events.trackDecline();
				
				declineAppointment();
				break;
				
			case R.id.delete_appt_menu_item:
				Analytics.events.trackDelete();
				
				deleteAppointment();
				break;
				
			case R.id.propose_new_time_appt_menu_item:
				Analytics.events.trackProposeNewTime();
				
				proposeNewTime();
				break;
				
			case android.R.id.home:
				finish();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Visibility follows the flags from the last refreshDetails; the dashboard item is always
		// shown, and returning true lets the menu be displayed.
		menu.findItem(R.id.propose_new_time_appt_menu_item).setVisible(canProposeNewTime);
		menu.findItem(R.id.accept_appt_menu_item).setVisible(canAccept);
		menu.findItem(R.id.cancel_appt_menu_item).setVisible(canCancel);
		menu.findItem(R.id.delete_appt_menu_item).setVisible(canDelete);
		menu.findItem(R.id.decline_appt_menu_item).setVisible(canDecline);

		menu.findItem(R.id.dashboard_menu_item).setVisible(true);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDetails();
	}
}
