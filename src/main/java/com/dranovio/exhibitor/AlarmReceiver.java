/*
 * Schedules, cancels and handles five alarms, each told apart by the action string on a broadcast
 * Intent aimed at this receiver: periodic backup, daily file upload, count update, printer
 * reminder and one-shot turnout. Each set method cancels its alarm first, then registers it with
 * AlarmManager through a PendingIntent from getAlarmPendingIntent, so set and cancel must use the
 * same action string. Pause and resume calls drive the backup alarm, and setupAlarms sets the
 * show's alarms. The static backupAlarmScheduled flag is the only shared state, and onReceive
 * turns a fired action into a JobIntentService job.
 */
package com.dranovio.exhibitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;

import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Cancels by rebuilding the PendingIntent for the action; intents with the same target class
	 * and action match, so the alarm set with it is removed. The other cancel methods work the
	 * same way with their own action.
	 */
	public static void cancelBackupAlarm() {
		AlarmManager mAlarmManager = (AlarmManager) ExhibitorApp
				.getContext().getSystemService(Context.ALARM_SERVICE);
		String action = "com.backup.intent.action.ALARM";
		mAlarmManager.cancel(getAlarmPendingIntent(action));
	}

	public static void cancelFileUploadAlarm() {
		AlarmManager mAlarmManager = (AlarmManager) ExhibitorApp
				.getContext().getSystemService(Context.ALARM_SERVICE);
		String action = "com.UPLOADLEADSIGN.intent.action.ALARM";
		mAlarmManager.cancel(getAlarmPendingIntent(action));
	}
	
	public static void cancelNotifyPrinterAlarm() {
		AlarmManager mAlarmManager = (AlarmManager) ExhibitorApp
				.getContext().getSystemService(Context.ALARM_SERVICE);
		
		String action = "com.NOTIFYPRINTER.intent.action.ALARM";
		mAlarmManager.cancel(getAlarmPendingIntent(action));
	}
	
	public static void cancelTurnOutAlarm() {
		AlarmManager mAlarmManager = (AlarmManager) ExhibitorApp
				.getContext().getSystemService(Context.ALARM_SERVICE);
		
		String action = "com.turnout.intent.action.ALARM";
		mAlarmManager.cancel(getAlarmPendingIntent(action));
	}
	
	public static void cancelUpdateCountsAlarm() {
		AlarmManager mAlarmManager = (AlarmManager) ExhibitorApp
				.getContext().getSystemService(Context.ALARM_SERVICE);
		String action = "com.UPDATECOUNT.intent.action.ALARM";
		mAlarmManager.cancel(getAlarmPendingIntent(action));
	}

	/**
	 * Every alarm uses request code 0 and this receiver class, so only the action string tells the
	 * PendingIntents apart; setting a second alarm with the same action replaces the first.
	 * FLAG_CANCEL_CURRENT discards an existing PendingIntent for the intent before making a new
	 * one, and FLAG_IMMUTABLE keeps receivers from altering it.
	 */
	private static PendingIntent getAlarmPendingIntent(String action) {
		Intent intentAlarm = new Intent(ExhibitorApp.getContext(),
				AlarmReceiver.class);
		intentAlarm.setAction(action);

		return PendingIntent.getBroadcast(ExhibitorApp.getContext(), 0,
				intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
	}

	public static void setBackupAlarm() {
		AppLogger.log("MOC","AlarmReceiver setBackupAlarm");
		// Cancelled first so that repeated calls leave a single repeating alarm.
		cancelBackupAlarm();
		AlarmManager mAlarmManager = (AlarmManager) ExhibitorApp
				.getContext().getSystemService(Context.ALARM_SERVICE);
		String action = "com.backup.intent.action.ALARM";
		// The first trigger is the current elapsed time, so it fires right away, then repeats
		// every lead_backup_interval milliseconds. ELAPSED_REALTIME_WAKEUP counts from boot and
		// wakes the device.
		mAlarmManager
				.setRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(),
						ExhibitorApp
								.getContext()
								.getResources()
								.getInteger(R.integer.lead_backup_interval),
						getAlarmPendingIntent(action));
	}

	public static void setFileUploadAlarm() {
		AppLogger.log("MOC","AlarmReceiver setFileUploadAlarm");
		Calendar updateTime = Calendar.getInstance();
		updateTime.setTimeZone(TimeUtils.getCurrentTimeZone());
		updateTime.set(Calendar.HOUR_OF_DAY, 15); //3 pm
		updateTime.set(Calendar.MINUTE, 0);
		updateTime.set(Calendar.SECOND, 0);

		// if that was today, move to tomorrow
		if (updateTime.getTimeInMillis() <= System.currentTimeMillis())
			updateTime.add(Calendar.DATE, 1);
		
		AlarmReceiver.cancelFileUploadAlarm();

		AlarmManager mAlarmManager = (AlarmManager) ExhibitorApp
				.getContext().getSystemService(Context.ALARM_SERVICE);


		String action = "com.UPLOADLEADSIGN.intent.action.ALARM";
		// Example: called at 16:20, 15:00 today has passed, so the start moves to tomorrow at
		// 15:00. With a random pick of 4 minutes the first run is at 15:04, then every 43200000 ms
		// (12 hours), so at 03:04 and 15:04 each day. RTC does not wake the device, so a run that
		// falls due while it sleeps waits until it wakes.
		mAlarmManager.setRepeating(
						AlarmManager.RTC,
						updateTime.getTimeInMillis() + AppUtils.randomInRange(1, 10) * 60000,
						43200000,
						getAlarmPendingIntent(action));
	}

	public static void setNotifyPrinterAlarm(boolean fireImmediately) {
		AppLogger.log("MOC","AlarmReceiver setNotifyPrinterAlarm");
		// Without a start time it returns before the old reminder is cancelled, so a reminder set
		// earlier stays armed.
		Date startDateTime = ExhibitorApp.getCurrentShow().getStartTime();
		if (startDateTime == null)
			return;
		
		Calendar startDateTimeCalendar = Calendar.getInstance();
		startDateTimeCalendar.setTimeZone(TimeUtils.getCurrentTimeZone());
		startDateTimeCalendar.setTime(startDateTime);
		
		// numberOfDays bounds the search below: at most that many daily 9:00 slots, beginning on
		// the start date in the app's zone, are tried.
		int numberOfDays = AppUtils.daysBetween(ExhibitorApp.getCurrentShow().getStartTime(), ExhibitorApp.getCurrentShow().getStopTime());

		int year = startDateTimeCalendar.get(Calendar.YEAR);
		int month = startDateTimeCalendar.get(Calendar.MONTH);
		int day = startDateTimeCalendar.get(Calendar.DAY_OF_MONTH);
		
		Calendar triggerTimeCalendar = Calendar.getInstance();
		triggerTimeCalendar.setTimeZone(TimeUtils.getCurrentTimeZone());
		
		triggerTimeCalendar.set(Calendar.HOUR_OF_DAY, 9);
		triggerTimeCalendar.set(Calendar.MINUTE, 0);
		triggerTimeCalendar.set(Calendar.SECOND, 0);
		triggerTimeCalendar.set(Calendar.DATE, day);
		triggerTimeCalendar.set(Calendar.MONTH, month);
		triggerTimeCalendar.set(Calendar.YEAR, year);
		
		Calendar currentTimeCalendar = Calendar.getInstance();
		currentTimeCalendar.setTimeZone(TimeUtils.getCurrentTimeZone());
		currentTimeCalendar.setTimeInMillis(System.currentTimeMillis());

		cancelNotifyPrinterAlarm();
		AlarmManager mAlarmManager = (AlarmManager) ExhibitorApp
				.getContext().getSystemService(Context.ALARM_SERVICE);
		
		// Walks forward one day at a time until a 9:00 slot lies after now, then sets a daily
		// repeating RTC alarm from that slot. Example: with numberOfDays 3 and a call on the
		// second day at 10:00, the first and second days' 9:00 slots are past, so the third day's
		// is chosen. If no slot is in the future, or numberOfDays is 0 or less, no alarm is set
		// and the calendar ends numberOfDays days after the start slot.
		for (int i = 0; i < numberOfDays; i++) {
			if (triggerTimeCalendar.after(currentTimeCalendar)) {
				// Set first alarm
				mAlarmManager.setRepeating(AlarmManager.RTC, triggerTimeCalendar.getTimeInMillis(), (1000 * 60 * 60 * 24), 
						getAlarmPendingIntent("com.NOTIFYPRINTER.intent.action.ALARM"));
				break;
			}
			else 
				triggerTimeCalendar.add(Calendar.DATE, 1);
		}
		
		long triggerTime = triggerTimeCalendar.getTimeInMillis();
		
		AppLogger.log("MOC", "setNotifyPrinterAlarm triggerTime: " + triggerTime);
		
		// When the loop found a future slot, triggerTime lies after the moment captured above, so
		// this branch normally runs only when no repeating alarm was set. The one-shot RTC_WAKEUP
		// alarm at the current time then fires the printer job once.
		if (fireImmediately && triggerTime <= System.currentTimeMillis()) {
			Calendar immediatelyFireCalendar = Calendar.getInstance();
			immediatelyFireCalendar.setTimeZone(TimeUtils.getCurrentTimeZone());
			immediatelyFireCalendar.setTimeInMillis(System.currentTimeMillis());
			
			AppLogger.log("MOC", "setNotifyPrinterAlarm immediate: " + immediatelyFireCalendar.getTimeInMillis());
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, immediatelyFireCalendar.getTimeInMillis(),
					getAlarmPendingIntent("com.NOTIFYPRINTER.intent.action.ALARM"));
		}
	}

	public static void setTurnOutAlarm(long turnOutTime) {
		AppLogger.log("MOC","AlarmReceiver setTurnOutAlarm");
		// One-shot alarm at a wall-clock time in milliseconds; RTC_WAKEUP wakes the device, and
		// cancelling first drops any earlier turnout time.
		cancelTurnOutAlarm();

		AlarmManager mAlarmManager = (AlarmManager) ExhibitorApp
				.getContext().getSystemService(Context.ALARM_SERVICE);


		String action = "com.turnout.intent.action.ALARM";
		mAlarmManager.set(AlarmManager.RTC_WAKEUP,
				turnOutTime,
				getAlarmPendingIntent(action));
	}

	public static void setUpdateCountsAlarm() {
		AppLogger.log("MOC","AlarmReceiver setUpdateCountsAlarm");
		// Same schedule as setFileUploadAlarm (15:00 today or tomorrow, then every 12 hours), but
		// the random minute offset is drawn separately for this alarm.
		Calendar updateTime = Calendar.getInstance();
		updateTime.setTimeZone(TimeUtils.getCurrentTimeZone());
		updateTime.set(Calendar.HOUR_OF_DAY, 15); //3 pm
		updateTime.set(Calendar.MINUTE, 0);
		updateTime.set(Calendar.SECOND, 0);

		// if that was today, move to tomorrow
		if (updateTime.getTimeInMillis() <= System.currentTimeMillis())
			updateTime.add(Calendar.DATE, 1);

		cancelUpdateCountsAlarm();

		AlarmManager mAlarmManager = (AlarmManager) ExhibitorApp
				.getContext().getSystemService(Context.ALARM_SERVICE);

		String action = "com.UPDATECOUNT.intent.action.ALARM";
		mAlarmManager.setRepeating(
				AlarmManager.RTC,
				updateTime.getTimeInMillis() + AppUtils.randomInRange(1, 10) * 60000,
				43200000,
				getAlarmPendingIntent(action));
	}

	/**
	 * True while the background backup alarm is armed by this process. The alarm's own backup run
	 * calls scheduleAlarm() again; the flag keeps that call from re-arming it, which would fire it
	 * at once again.
	 */
	private static boolean backupAlarmScheduled = false;

	/**
	 * Arms the repeating backup alarm (first run now, then every lead_backup_interval) unless it
	 * is already armed. Called when a backup ran with the app in the background.
	 */
	public static void scheduleAlarm() {
		// Being static, the flag lasts only as long as the process. After a restart it is false
		// even while the system still holds the alarm, and the next call cancels and re-sets it.
		if (!backupAlarmScheduled) {
			setBackupAlarm();
			backupAlarmScheduled = true;
		}
	}

	/**
	 * The turnout alarm at the given wall-clock time (the exhibit hall's end).
	 */
	public static void scheduleAlarm(long turnOutTime) {
		setTurnOutAlarm(turnOutTime);
	}

	/**
	 * The app came to the foreground: leads are backed up as they change, so the background
	 * backup alarm is cancelled, and the show's alarms are set.
	 */
	public static void scheduleResumeAlarm() {
		AppLogger.log("MOC","AlarmReceiver scheduleResumeAlarm");
		cancelBackupAlarm();
		// Cleared together with the cancel so that the next pause arms the backup alarm again.
		backupAlarmScheduled = false;
		setupAlarms();
	}

	/**
	 * The app went to the background: the repeating backup alarm is armed.
	 */
	public static void schedulePauseAlarm() {
		AppLogger.log("MOC","AlarmReceiver schedulePauseAlarm");
		scheduleAlarm();
	}

	/**
	 * Sets the current show's alarms: the daily signature upload, the count upload and the
	 * printer pickup reminder. Without a current show nothing is set.
	 */
	public static void setupAlarms() {
		AppLogger.log("MOC","AlarmReceiver setupAlarms");
		if (ExhibitorApp.getCurrentShow() == null)
			return;
		setFileUploadAlarm();
		setUpdateCountsAlarm();
		// false: a 9:00 slot that has already passed is not made up with an immediate reminder
		// here.
		setNotifyPrinterAlarm(false);
	}

	/**
	 * The current show's stop time has passed: the printer pickup reminder stops.
	 */
	public static void onShowEnded() {
		AppLogger.log("MOC","AlarmReceiver onShowEnded");
		cancelNotifyPrinterAlarm();
	}

	/**
	 * Sets the show's alarms, or cancels every alarm of this receiver.
	 */
	public static void setAlarmEnabled(boolean enabled) {
		if (enabled) {
			setupAlarms();
		} else {
			// The flag is cleared along with the cancel; left set, scheduleAlarm would skip
			// setBackupAlarm and backups would never be re-armed.
			cancelBackupAlarm();
			backupAlarmScheduled = false;
			cancelFileUploadAlarm();
			cancelNotifyPrinterAlarm();
			cancelTurnOutAlarm();
			cancelUpdateCountsAlarm();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.log("MOC","AlarmReceiver onReceive");
		// A null or unknown action matches no branch, and the broadcast is ignored. Each branch
		// enqueues work with a job id from integer resources, and JobIntentService requires the
		// same id on every enqueue for a given service class.
		String action = intent.getAction();

		if ("com.backup.intent.action.ALARM".equals(action)) {
			int jobId = context.getResources().getInteger(
					R.integer.BackupAlarmService);

			Intent serviceIntent = new Intent(context, BackupAlarmService.class);
			// Lets BackupAlarmService tell this alarm-driven run apart through the
			// IS_SCHEDULED_BACKUP extra.
			serviceIntent.putExtra("IS_SCHEDULED_BACKUP", true);

			JobIntentService.enqueueWork(context, BackupAlarmService.class, jobId,
					serviceIntent);
		}
		else if ("com.UPLOADLEADSIGN.intent.action.ALARM".equals(action)) {
			int jobId = context.getResources().getInteger(
					R.integer.FileSyncService);

			Intent serviceIntent = new Intent(context, FileSyncService.class);

			serviceIntent.setAction(AppConstants.ACTION_UPLOAD);

			JobIntentService.enqueueWork(context, FileSyncService.class, jobId,
					serviceIntent);
		}		
		else if ("com.NOTIFYPRINTER.intent.action.ALARM".equals(action)) {
			int jobId = context.getResources().getInteger(
					R.integer.PrinterNotificationService);

			Intent serviceIntent = new Intent(context,
					PrinterNotificationService.class);

			JobIntentService.enqueueWork(context, PrinterNotificationService.class,
					jobId, serviceIntent);
		}
		else if ("com.turnout.intent.action.ALARM".equals(action)) {
			int jobId = context.getResources().getInteger(
					R.integer.CompuLeadService);

			Intent serviceIntent = new Intent(context,
					CompuLeadService.class);

			serviceIntent.putExtra("logout_turnout", true);

			JobIntentService.enqueueWork(context, CompuLeadService.class,
					jobId, serviceIntent);
		}
		else if ("com.UPDATECOUNT.intent.action.ALARM".equals(action)) {
			int jobId = context.getResources().getInteger(
					R.integer.UpdateCountsAlarmService);

			Intent serviceIntent = new Intent(context,
					UpdateCountsAlarmService.class);

			JobIntentService.enqueueWork(context, UpdateCountsAlarmService.class,
					jobId, serviceIntent);
		}
	}
}
