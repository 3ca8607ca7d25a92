/*
 * Lets the user move an existing appointment to a new date, start time and length, then saves it
 * and starts a sync. onCreate looks up the appointment from the "uid" extra and derives the
 * allowed date range from the current show. It opens the date picker on the appointment's day,
 * clamped into that range, and the time picker on its start rounded up to a half hour.
 * onDateChanged keeps picked dates inside the range, and the time listener snaps minute changes to
 * :00 or :30. ok() reads the pickers and returns the new start and end as display strings in the
 * result intent.
 */
package com.dranovio.exhibitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import analytics.EventTracker;
import app.sync.SyncScheduler;
import com.dranovio.exhibitor.models.Appointment;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.NavigationUtils;

import java.util.Calendar;
import java.util.Date;

public class ChangeAppointmentActivity extends FragmentActivity implements DatePicker.OnDateChangedListener {

	/**
	 * Loaded in onCreate from the "uid" extra; ok() edits and saves this same object.
	 */
	private Appointment appointment;

	/**
	 * Calendar fields of minDate and maxDate, cached so onDateChanged can snap the picker to a
	 * boundary day.
	 */
	private int minYear;
	private int minMonth;
	private int minDay;
	private int maxYear;
	private int maxMonth;
	private int maxDay;
	private Calendar minDate;
	private Calendar maxDate;

	private Calendar selectedDate;
	/**
	 * True while onDateChanged itself calls updateDate, so the nested onDateChanged call this
	 * causes returns at once instead of clamping again.
	 */
	private boolean updatingDate;

	/**
	 * Minutes the duration picker can show; the picker's value is an index into this array.
	 */
	String[] durationOptions = new String[] { "15", "30", "45", "60" };

	/**
	 * Last hour and minute known to the time-snapping listener; a minute change within the same
	 * hour is snapped relative to savedMinute.
	 */
	private int savedHour;
	private int savedMinute;

	private TimePicker startTimePicker;

	private NumberPicker durationPicker;

	RelativeLayout durationLayout;

	@Override
	public void finish() {
		super.finish();
		NavigationUtils.doNothing(this);
	}

	public void cancel(View view) {
		finish();
	}

	/**
	 * Takes hour and minute from the time picker and day, month and year from the date picker; the
	 * end is the start plus the chosen duration.
	 */
	public void ok(View view) {
		Calendar startCalendar = TimeUtils.getCalendar();
		startCalendar.set(Calendar.HOUR_OF_DAY, startTimePicker.getCurrentHour());
		startCalendar.set(Calendar.MINUTE, startTimePicker.getCurrentMinute());

		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);

		startCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		startCalendar.set(Calendar.MONTH, datePicker.getMonth());
		startCalendar.set(Calendar.YEAR, datePicker.getYear());

		// Status is set to 0 on every change made here.
		appointment.setStatus(0);
		
		

		// create a new start date from the full date/time picker on this screen
		Date start = startCalendar.getTime();

		// set the start date on the appt.
		appointment.setStartDateTime(start);
		
		int selectedDuration =durationPicker.getValue();
		
		AppLogger.log("Selected duration value", "" + durationOptions[selectedDuration]);
				
		
		// Index to minutes, e.g. index 2 gives 45, so the end is 45 * 60 * 1000 = 2,700,000 ms
		// after the start.
		int timeDuration = Integer.parseInt(durationOptions[selectedDuration]);

		long nowInMillis = appointment.getStartDateTime().getTime();

		long timeDurationInMillis = timeDuration * 60 * 1000;
		
		Date changeEndDateTime = new Date(nowInMillis + timeDurationInMillis);
		
		appointment.setEndDateTime(changeEndDateTime);


		// set dirty flag to sync
		appointment.setDirty(true);

		// Saved before the sync is forced, so the sync finds the dirty appointment.
		ManagedObjectContext.getInstance().save();

		// Trigger a sync
		SyncScheduler.getInstance().forceStart();

		// return result intent if needed.
		final Intent intent = new Intent();

		// The caller gets display strings rather than timestamps for both times.
		String startStr = (String) android.text.format.DateFormat.format("hh:mm aa EEEE, MMMM dd, yyyy", appointment.getStartDateTime());
		String endStr = (String) android.text.format.DateFormat.format("hh:mm aa EEEE, MMMM dd, yyyy", appointment.getEndDateTime());

		intent.putExtra("start_datetime", startStr);
		intent.putExtra("end_datetime", endStr);

		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_appointment_time);

		// get the data for the passed in appt
		final Intent intent = getIntent();
		String uid = intent.getStringExtra("uid");

		appointment = ManagedObjectContext.getInstance().findAppointmentByApptID(uid);

		AppLogger.log("onCreate", "************************" + uid);

		// the current show
		Show show = ExhibitorApp.getCurrentShow();

		// min/max range based on the show date values
		Date sDate = show.getAppointmentStartTime();
		// Falls back to the show's start when the appointment window start is missing or outside
		// the show's start-stop span; the end bound below does the same with the show's stop.
		if (sDate == null || sDate.before(show.getStartTime()) || sDate.after(show.getStopTime())) {
			sDate = show.getStartTime();
		}

		minDate = TimeUtils.getCalendar();
		minDate.setTime(sDate);
		// Truncating to midnight and then checking before(sDate) means minDate ends at sDate
		// itself: midnight of that day is never after sDate, so it either equals sDate or is
		// replaced by it.
		minDate.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		minDate.set(Calendar.MILLISECOND, 0);
		
		if (minDate.getTime().before(sDate)) {
			minDate.setTime(sDate);
		}

		minYear = minDate.get(Calendar.YEAR);
		minMonth = minDate.get(Calendar.MONTH);
		minDay = minDate.get(Calendar.DAY_OF_MONTH);

		Date eDate = show.getAppointmentStopTime();
		if (eDate == null || eDate.before(show.getStartTime()) || eDate.after(show.getStopTime())) {
			eDate = show.getStopTime();
		}

		maxDate = TimeUtils.getCalendar();
		maxDate.setTime(eDate);

		maxYear = maxDate.get(Calendar.YEAR);
		maxMonth = maxDate.get(Calendar.MONTH);
		maxDay = maxDate.get(Calendar.DAY_OF_MONTH);

		// passed in apt preferred start date = selected or default start date
		Calendar preferredStartDate = TimeUtils.getCalendar();
		preferredStartDate.setTime(appointment.getStartDateTime());

		// set selectDate = preferred date based on min/max
		selectedDate = TimeUtils.getCalendar();

		// Clamps the appointment's current start into the min/max range so the date picker opens
		// on an allowed day.
		if (preferredStartDate.after(maxDate)) {
			selectedDate.setTime(maxDate.getTime());
		} else if (preferredStartDate.before(minDate)) {
			selectedDate.setTime(minDate.getTime());
		} else {
			selectedDate.setTime(preferredStartDate.getTime());
		}

		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		datePicker.init(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), this);

		// date from passed in apt
		Calendar dateToUse = TimeUtils.getCalendar();
		dateToUse.setTime(appointment.getStartDateTime());

		// how many mins off from the nearest 30 min
		int diff = dateToUse.get(Calendar.MINUTE);

		// Rounds up to the next half hour: 10:14 becomes 10:30, 10:45 becomes 11:00, and :00 or
		// :30 stay as they are.
		if (diff > 0 && diff < 30) {
			// adjust this to the next 30 minute time slot
			int minutesToAdjust = 30 - diff;

			dateToUse.add(Calendar.MINUTE, minutesToAdjust);
		} else if (diff > 30) {
			// adjust this to the next hour time slot
			int minutesToAdjust = 60 - diff;

			dateToUse.add(Calendar.MINUTE, minutesToAdjust);
		}

		// set up the time pickers
		startTimePicker = (TimePicker) findViewById(R.id.startTimePicker);
		durationPicker = (NumberPicker) findViewById(R.id.durationPicker);
		durationLayout = (RelativeLayout) findViewById(R.id.duration_layout);

		// use the above time values to set the time pickers
		int hour = dateToUse.get(Calendar.HOUR_OF_DAY);
		int min = dateToUse.get(Calendar.MINUTE);

		startTimePicker.setCurrentHour(hour);
		startTimePicker.setCurrentMinute(min);

		// Writes the values back on each change, which is what makes a snapped minute show in the
		// picker.
		startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

				AppLogger.log("start onTimeChanged", "************************");

				// Only a minute change within the same hour is snapped; an hour change just
				// records the new hour.
				if (savedHour == hourOfDay && savedMinute != minute) {

					// here is where the interval code goes. this logic compares
					// the
					// current time picker value with saved time picker value.
					// based on the difference in minutes, we can determine which
					// value to snap
					// to.

					if (savedMinute == 0) {
						// Treating :00 as 60 means any move away from :00 takes the decrease
						// branch, since no minute exceeds 60, so 60 - 30 gives :30.
						savedMinute = 60;
					}

					boolean incMinute = (minute > savedMinute) ? true : false;

					minute = adjustMinute(savedMinute, incMinute);

					// snap to the next time value and save it
					savedMinute = minute;

					view.setCurrentMinute(minute);
				} else {
					savedHour = hourOfDay;
				}

				view.setCurrentHour(hourOfDay);
				view.setCurrentMinute(minute);

				view.setOnTimeChangedListener(this);
			}
		});

		EventTracker.logScreenView(this, EventTracker.ScreenType.getContentsScreen(), this.getClass());
	}

	// used to increment/decrement the current minute value by 30
	private int adjustMinute(int originalMinute, boolean increased) {
		// determine if either + or - the current minute by 30
		int newMinute = originalMinute + (increased ? 30 : -30);
		// Rounds down to a multiple of 30 and wraps at 60: from 30 an increase gives 60, then 0,
		// and a decrease gives 0; from 60 a decrease gives 30. The hour is never changed here.
		int finalMinute = newMinute / 30 * 30 % 60;

		return finalMinute;

	}

	@Override
	public void onDateChanged(DatePicker picker, int year, int month, int day) {
		if (updatingDate == true) {
			return;
		}
		
		AppLogger.log("onDateChanged", "************************");

		// Records which fields differ from the last accepted date, so a clamp can be undone when
		// it would leave the moved field as it was.
		boolean yearChanged = false;
		boolean monthChanged = false;
		boolean dayChanged = false;
		int prevYear = selectedDate.get(Calendar.YEAR);
		int prevMonth = selectedDate.get(Calendar.MONTH);
		int prevDay = selectedDate.get(Calendar.DAY_OF_MONTH);
		if (year != prevYear) {
			yearChanged = true;
		}
		if (month != prevMonth) {
			monthChanged = true;
		}
		if (day != prevDay) {
			dayChanged = true;
		}
		Calendar newCal = TimeUtils.getCalendar();
		if (minDate != null) {
			newCal.set(year, month, day, 0, 0);
			if (newCal.before(minDate)) {
				year = minYear;
				month = minMonth;
				day = minDay;
				// If snapping to the minimum leaves the moved field at its previous value, the
				// previous date is kept; e.g. minimum 10 March, previous 12 March, day scrolled to
				// 9 gives 10 March.
				if (yearChanged && year == prevYear || monthChanged && month == prevMonth || dayChanged && day == prevDay) {
					year = prevYear;
					month = prevMonth;
					day = prevDay;
				}

				updatingDate = true;
				picker.updateDate(year, month, day);
				updatingDate = false;
			}
		}
		if (maxDate != null) {
			// year, month and day may already hold the minimum here; the maximum check runs on
			// those values.
			newCal.set(year, month, day, 0, 0);
			if (newCal.after(maxDate)) {
				year = maxYear;
				month = maxMonth;
				day = maxDay;
				if (yearChanged && year == prevYear || monthChanged && month == prevMonth || dayChanged && day == prevDay) {
					year = prevYear;
					month = prevMonth;
					day = prevDay;
				}

				updatingDate = true;
				picker.updateDate(year, month, day);
				updatingDate = false;
			}
		}
		// selectedDate is the last accepted date and the baseline for the next change.
		selectedDate.set(Calendar.YEAR, year);

		selectedDate.set(Calendar.MONTH, month);
		selectedDate.set(Calendar.DAY_OF_MONTH, day);
	}

	/**
	 * Jumps to now rounded up to the next half hour, applied only to whichever picker is visible.
	 */
	public void reset(View view) {
		DatePicker tempDatePicker = (DatePicker) findViewById(R.id.datePicker);

		// start from the current time
		Calendar cal = TimeUtils.getCalendar();

		// how many mins off from the nearest 30 min
		int diff = cal.get(Calendar.MINUTE);

		if (diff > 0 && diff < 30) {
			// adjust this to the next 30 minute time slot
			int minutesToAdjust = 30 - diff;

			cal.add(Calendar.MINUTE, minutesToAdjust);

		} else if (diff > 30) {
			// adjust this to the next hour time slot
			int minutesToAdjust = 60 - diff;

			cal.add(Calendar.MINUTE, minutesToAdjust);

		}

		if (tempDatePicker.getVisibility() == View.VISIBLE) {
			// updateDate reaches onDateChanged, so the min/max clamp still applies.
			tempDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		} else {
			// Stored before the setters so the listener sees the same hour and minute and does not
			// snap them.
			savedHour = cal.get(Calendar.HOUR_OF_DAY);
			savedMinute = cal.get(Calendar.MINUTE);
			startTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
			startTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		}
	}

	/**
	 * Shows the date picker and hides the time and duration views; if it is already shown nothing
	 * changes.
	 */
	public void toggleDatePicker(View view) {
		DatePicker tempDatePicker = (DatePicker) findViewById(R.id.datePicker);

		// toggle the date picker
		if (tempDatePicker.getVisibility() == View.GONE) {
			startTimePicker.setVisibility(View.GONE);
			durationLayout.setVisibility(View.GONE);
			tempDatePicker.setVisibility(View.VISIBLE);
		}

		AppLogger.log("toggleDatePicker", "************************");
	}

	public void toggleTimePicker(View view) {
		// Captured on every call so the snapping listener starts from the picker's present time.
		savedHour = startTimePicker.getCurrentHour();
		savedMinute = startTimePicker.getCurrentMinute();

		// toggle the time picker
		if (startTimePicker.getVisibility() == View.GONE) {
			View tempDatePicker = findViewById(R.id.datePicker);
			tempDatePicker.setVisibility(View.GONE);
			startTimePicker.setVisibility(View.VISIBLE);
			durationLayout.setVisibility(View.VISIBLE);
			// The duration picker's range and labels are set only here, when the time view opens.
			durationPicker.setMinValue(0);
			durationPicker.setDisplayedValues(durationOptions);
			durationPicker.setMaxValue(durationOptions.length - 1);
		}

		AppLogger.log("toggleTimePicker", "************************");
	}
}
