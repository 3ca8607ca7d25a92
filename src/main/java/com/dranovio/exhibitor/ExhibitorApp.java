/*
 * Keeps process-wide state for the app as statics: the application context, the current show,
 * shared date formats, storage flags and a single print worker thread. Most other members read or
 * write the "Settings" shared preferences, and many keys are prefixed per show by
 * getShowKeyPrefix, so each show keeps its own values. onCreate sets the context and formats,
 * loads service URIs and all entities, starts sync through initSync and attaches a process
 * lifecycle observer. The static helpers dereference appContext, so they rely on onCreate having
 * run. Activity callbacks track foreground state and resume the sync scheduler, and instance flags
 * make alarm setup happen once per process.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import analytics.EventTracker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import app.sync.RequestDispatcher;
import app.sync.SyncScheduler;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.PrintQueueThread;
import com.dranovio.exhibitor.util.StorageAuth;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

public class ExhibitorApp extends TrackingApplication {

	public static boolean isDebugBuild;
	public static boolean isTestBuild;

	public static boolean isDemoBuild;

	/**
	 * Changed only through setSyncInProgress and read through isSyncInProgress; nothing else in
	 * this class sets it.
	 */
	static boolean isSyncing = false;
	private static boolean isLoading = false;
	/**
	 * Set true in onActivityResumed and false in onActivityPaused, so while one activity hands
	 * over to another it is briefly false between the old one pausing and the new one resuming.
	 */
	static boolean isInForeground = false;
	/**
	 * Set by initSync; onActivityResumed resumes the sync scheduler only once this is true.
	 */
	static boolean isInitialized = false;
	
	/**
	 * Null until onCreate assigns the application itself; static helpers that call methods on it
	 * directly fail before then, while isNetworkAvailable checks for null and returns false.
	 */
	private static Context appContext;
	/**
	 * Cache for getCurrentShow; when null, getCurrentShow tries to restore it from the stored
	 * event id and receipt number.
	 */
	private static Show currentShow;
	/**
	 * These three formats are assigned only in onCreate and are shared mutable objects, which is
	 * why the methods that set their time zone and then format are synchronized on the class.
	 */
	private static DateFormat mediumDateFormat;
	private static DateFormat dateFormat;
	private static DateFormat timeFormat;
	
	static BroadcastReceiver storageReceiver;
	static boolean isStorageReadable;
	static boolean isStorageWritable;
	
	/**
	 * The one print queue thread; created lazily by startPrintQueue and cleared by
	 * stopBackgroundWorker so the next start makes a new thread.
	 */
	private static PrintQueueThread worker;

	/** True once onCreate has loaded every entity into ManagedObjectContext. */
	public static boolean mocLoaded = false;

	/** Set while a popup of the tour or update kind is showing; kept in memory only. */
	private static boolean tourActive = false;

	/**
	 * Per-instance guards for the *Once methods; since the Application object lives as long as the
	 * process, each alarm call runs at most once per process.
	 */
	private boolean resumeAlarmScheduled = false;
	private boolean pauseAlarmScheduled = false;
	private boolean alarmSetupDone = false;
		
	public static Context getContext() {
		return appContext;
	}
	
	/**
	 * Reads versionCode from the package's own PackageInfo; the checked lookup exception is
	 * rethrown as a RuntimeException.
	 */
	private static int getVersionCode(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Stored under AppConstants.savedEntryKey; getSavedPassword returns "" when nothing is stored,
	 * and checkStorageState hands that value to StorageAuth.savePassword.
	 */
	public static void setSavedPassword(String password) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(AppConstants.savedEntryKey, password);
		editor.apply();
	}

	/**
	 * getDisplayName(false, SHORT) gives the standard-time short name, so during daylight saving
	 * the label stays the standard one.
	 */
	public static String getTimeZoneName() {
		return TimeUtils.getCurrentTimeZone().getDisplayName(false, TimeZone.SHORT);
	}
	
	public static String getChicagoTimeZoneName() {
		return TimeUtils.getChicagoTimeZone().getDisplayName(false, TimeZone.SHORT);
	}
	
	/**
	 * Sets the zone and formats under the class lock so a concurrent caller cannot change the
	 * shared format's zone between the two steps.
	 */
	public static synchronized String formatMediumDate(Date date) {
		mediumDateFormat.setTimeZone(TimeUtils.getCurrentTimeZone());
		return mediumDateFormat.format(date);
	}
	
	public static synchronized String formatTime(Date date) {
		timeFormat.setTimeZone(TimeUtils.getCurrentTimeZone());
		// The zone label is appended after a space, so the result is the locale's time text
		// followed by the short zone name.
		String result = timeFormat.format(date) + " " + getTimeZoneName();
		return result;
	}
	
	public static String formatDateTime(Date date) {
		// A new SimpleDateFormat per call, so no lock is needed; the pattern puts two spaces
		// between date and a 12-hour time with AM/PM marker, then the zone label.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy  hh:mm a");
		dateFormat.setTimeZone(TimeUtils.getCurrentTimeZone());
		return dateFormat.format(date) + " " + getTimeZoneName();
	}
	
	public static synchronized String formatShortDate(Date date) {
		dateFormat.setTimeZone(TimeUtils.getCurrentTimeZone());
		String result = dateFormat.format(date);
		return result;
	}

	/**
	 * Maps the external storage state to the two flags: mounted gives both, read-only mount gives
	 * read only, any other state gives neither.
	 */
	public static void checkStorageState() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			isStorageWritable = true;
			isStorageReadable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			isStorageReadable = true;
			isStorageWritable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			isStorageWritable = false;
			isStorageReadable = false;
		}
		
		// Once storage is both readable and writable, the stored password is passed to StorageAuth
		// and media broadcasts are no longer needed, so the receiver is unregistered.
		if (isStorageReadable && isStorageWritable) {
			StorageAuth.savePassword(getSavedPassword());
			
			// unregister check broadcast receiver
			unregisterStorageReceiver();
		}
	}
	
	public static void registerStorageReceiver() {
		// Each mount or removal broadcast re-runs checkStorageState, which unregisters this
		// receiver once storage becomes writable.
		storageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				checkStorageState();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		getAppContext().registerReceiver(storageReceiver, intentFilter);
		
		// Checks right away so the current state is handled without waiting for a broadcast; if
		// storage is already mounted, the receiver registered just above is removed again at once.
		checkStorageState();
	}
	
	public static boolean hasCamera() {
		PackageManager manager = getAppContext().getPackageManager();
		// FEATURE_CAMERA_ANY is true for any camera the device reports, front, back or external.
		return manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/** A badge can be scanned only with a camera. */
	public static boolean isScannerAvailable() {
		return hasCamera();
	}

	/**
	 * Only cancels queued jobs when a worker exists; the thread keeps running, and any exception
	 * from cancelAll is printed and swallowed.
	 */
	public static void cancelPrintQueue() {
		if(worker != null){
			try {
				PrintQueueThread.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static PrintQueueThread startPrintQueue() {
		// Creates and starts the thread only on the first call after startup or after
		// stopBackgroundWorker; later calls return the running worker.
		if(worker == null){
			worker = new PrintQueueThread();
			worker.start();
		}

		return worker;
	}

	public static PrintQueueThread getPrintQueue() {
		return worker;
	}

	/** Makes sure the print worker runs before a lead is submitted to it. */
	public static void startWorker() {
		startPrintQueue();
	}

	/** Called before a quick print: the print worker must run before the lead is submitted. */
	public static void preparePrinter() {
		startPrintQueue();
	}

	/**
	 * Stops the print worker: the queued jobs are dropped, a job waiting to retry ends, and the
	 * next startWorker() starts a fresh worker.
	 */
	public static void stopBackgroundWorker() {
		// Order matters: queued jobs are cancelled first, then the thread is interrupted to end
		// any wait, and the field is cleared because a finished Thread cannot be started again, so
		// startPrintQueue must build a new one.
		if (worker != null) {
			PrintQueueThread.cancelAll();
			worker.interrupt();
			worker = null;
		}
	}
	
	public static void unregisterStorageReceiver() {
		getAppContext().unregisterReceiver(storageReceiver);
	}
	
	/**
	 * Returns false when the context is missing or any exception is thrown while querying
	 * connectivity.
	 */
	public static boolean isNetworkAvailable() {
		try {
			if(getAppContext() != null) {
				ConnectivityManager connMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean hasConnected = false;
				// On API 29 and later the active network's capabilities are checked: cellular,
				// Wi-Fi or Ethernet transport counts as connected, any other transport or no
				// active network gives false. This reports a transport, not that the internet is
				// reachable.
				if (Build.VERSION.SDK_INT >= 29) {
					Network nw = connMgr.getActiveNetwork();
					NetworkCapabilities actNw = connMgr.getNetworkCapabilities(nw);
					if (actNw != null) {
						if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
							hasConnected = true;
						else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
							hasConnected = true;
						else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
							hasConnected = true;
					}
				} else {
					// On older APIs the active NetworkInfo is used and must report isConnected.
					NetworkInfo networkInfo = null;
					if (connMgr != null)
						networkInfo = connMgr.getActiveNetwork() != null ? connMgr.getActiveNetworkInfo() : null;
					hasConnected = (networkInfo != null && networkInfo.isConnected());
				}
				return hasConnected;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/** Leads are captured online (sent to the server at once) whenever a network is available. */
	public static boolean isOnlineMode() {
		return isNetworkAvailable();
	}

	/**
	 * True only when the active network's legacy type is TYPE_WIFI; a device with both Wi-Fi and
	 * cellular reports whichever is active.
	 */
	public static boolean isWifiConnected() {
        // Get connectivity manager to get network info
        ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(CONNECTIVITY_SERVICE);

        if (connMgr != null) {
            // Get active network status
            NetworkInfo wifi = connMgr.getActiveNetworkInfo();

            if (wifi != null) {
                return (wifi.getType() == ConnectivityManager.TYPE_WIFI);
            }
        }

        return false;
	}

	public static boolean isDeviceCheckedIn() {
		// Defaults to false when the flag was never written.
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean(AppConstants.deviceCheckedInKey, false);
	}
	
	/**
	 * Requires a current show. For event number 12 and receipt number "A7" the prefix is 12, the
	 * separator, A7, the separator; appending a suffix gives that show's own key.
	 */
	public static String getShowKeyPrefix() {
		return getCurrentShow().getEventNumber() + AppConstants.keySeparator 
				+ getCurrentShow().getReceiptNumber() + AppConstants.keySeparator;
	}

	public static void setDeviceCheckedIn(boolean flag) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(AppConstants.deviceCheckedInKey, flag);
		editor.apply();
	}

	public static void setShowTimeErrorMessage(String errorMsg) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The suffix is appended straight after the prefix, so the key ends with the separator
		// followed by "_show_time_error_msg".
		editor.putString(getShowKeyPrefix() + "_show_time_error_msg", errorMsg);
		editor.apply();
	}

	public static void setDeviceTokenUpdated(boolean enabled) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Without a current show the unprefixed key is written, matching the fallback read in
		// isDeviceTokenUpdated.
		if (getCurrentShow() != null) {
			editor.putBoolean(getShowKeyPrefix() + "device_token_updated", enabled);
		} else {
			editor.putBoolean("device_token_updated", enabled);
		}
		editor.apply();
	}

	/**
	 * Stored as an int with three meanings for the readers below: -1 (the read default) means
	 * never set, 1 means enabled, any other value means disabled.
	 */
	public static void setPushNotificationState(int enabled) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(getShowKeyPrefix() + "push_notification_enabled", enabled);
		editor.apply();
	}

	public static boolean isDeviceTokenUpdated() {
		// Defaults to true when nothing was stored for this show. Without a current show, the
		// unprefixed key written by setDeviceTokenUpdated is read.
		String key = getCurrentShow() != null ? getShowKeyPrefix() + "device_token_updated" : "device_token_updated";
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean(key, true);
	}

	public static boolean isPushNotificationEnabled() {
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt(getShowKeyPrefix() + "push_notification_enabled", -1) == 1;
	}

	public static boolean isPushNotificationUnset() {
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt(getShowKeyPrefix() + "push_notification_enabled", -1) == -1;
	}

	public static String getSavedPassword() {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		return settings.getString(AppConstants.savedEntryKey, "");
	}

	public static boolean isSyncInProgress() {
		return isSyncing;
	}

	public static boolean isLoadingInProgress() {
		return isLoading;
	}

	public static void setSyncInProgress(boolean syncState) {
		isSyncing = syncState;
	}

	public static void setLoadingInProgress(boolean loadingState) {
		isLoading = loadingState;
	}
	
	/**
	 * Acts only when the argument is a different object from the cached show; passing the same
	 * instance again does nothing. A differing show must be non-null because its numbers are read
	 * at once.
	 */
	public static void setCurrentShow(Show show) {
		Log.e("MOC", "SetCurrentShow: Called");
		if (currentShow != show) {
			currentShow = show;
			
			// The receipt and event numbers are persisted so getCurrentShow can find this show
			// again after the process restarts.
			SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("receipt_number", currentShow.getReceiptNumber());
			editor.putInt("eventId", currentShow.getEventNumber());
			editor.apply();

			// Entities are reloaded, the show is logged and a sync is forced so data for the newly
			// selected show is fetched.
			ManagedObjectContext.getInstance().loadAllEntities();

			EventTracker.logShowDetails();

			// Activate sync on changing current show
			SyncScheduler.getInstance().forceStart();
		}
	}

	public static Show getCurrentShow() {
		// Event id 0 or a missing receipt number means no show was stored, and null is returned.
		// When no stored show matches the query, the field stays null and every later call queries
		// again.
		if (currentShow == null) {
			SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
			int eventNumber = settings.getInt("eventId", 0);
			String receiptNumber = settings.getString("receipt_number", null);

			if (receiptNumber != null && eventNumber != 0) {
				Log.d("MOC", "receipt number " + receiptNumber + " event:" + eventNumber);
				List<Show> list = Show.showsThatMatchPredicate(" receiptNumber= " + receiptNumber + " eventNumber= " + eventNumber);
				if (!list.isEmpty()) {
					// The first match is used and cached, so later calls skip the preferences and
					// the query.
					currentShow = list.get(0);
				}
			}
		}

		return currentShow;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setFlag(String key, boolean flag) {
		// Written with MODE_MULTI_PROCESS; getFlag reads the same file and defaults to true, so a
		// key never written counts as enabled.
		appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).edit().putBoolean(key, flag).apply();
	}
	
	/**
	 * Turns the current show's sync flag (the getFlag key of its event number, read by
	 * SyncScheduler and set by WebActionSyncTask) on or off.
	 */
	public static void setEventSyncEnabled(boolean enabled) {
		// Does nothing without a current show; the key is the event number as a decimal string,
		// for example "1234" for event 1234.
		if (getCurrentShow() != null) {
			setFlag("" + getCurrentShow().getEventNumber(), enabled);
		}
	}

	public static int getSavedVersionCode() {
		// Defaults to 0, so on a fresh install initSync sees a value below 90 and runs its
		// migration branch.
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("versionCode", 0);
	}

	public static String getVersionName() {
		PackageManager manager = appContext.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}

		return info.versionName;
	}

	public static String getHostEntryAddress() {
		return appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).getString("host_entry_addr", "");
	}

	public static void setHostEntryAddress(String address) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).edit();
		editor.putString("host_entry_addr", address);
		editor.apply();
	}

	/**
	 * A missing entry reads as Integer.MIN_VALUE, so the first call after install reports a
	 * change. When the codes differ the new code is stored, so the next call returns false until
	 * the version changes again.
	 */
	public static Boolean checkVersionChanged() {
		SharedPreferences prefs = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		int prefsVersionCode = prefs.getInt("versionCode",
				Integer.MIN_VALUE);

		int appVersionCode = getVersionCode(appContext);
		if (prefsVersionCode != appVersionCode) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("versionCode", getVersionCode(getAppContext()));
			editor.apply();
			return true;

		} else {
			return false;
		}
	}

	/**
	 * The override, show-time and GDPR accessors from here on all key by getShowKeyPrefix, so each
	 * needs a current show and each show keeps separate values; the override ints read 0 when
	 * unset.
	 */
	public static int getDuplicateBadgeOverride() {
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt(getShowKeyPrefix() + AppConstants.duplicateBadgeOverrideKey, 0);
	}

	public static void setDuplicateBadgeOverride(int value) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(getShowKeyPrefix() + AppConstants.duplicateBadgeOverrideKey, value);
		editor.apply();
	}

	public static boolean isShowTimeInvalid() {
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean(getShowKeyPrefix() + "_is_show_time_invalid", false);
	}

	public static void setShowTimeInvalid(boolean isShowTimeInvalid) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(getShowKeyPrefix() + "_is_show_time_invalid", isShowTimeInvalid);
		editor.apply();
	}

	public static int getSignatureOverride() {
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt(getShowKeyPrefix() + AppConstants.signatureOverrideKey, 0);
	}

	public static void setSignatureOverride(int value) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(getShowKeyPrefix() + AppConstants.signatureOverrideKey, value);
		editor.apply();
	}

	public static void setRatingOverride(int value) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(getShowKeyPrefix() + AppConstants.ratingOverrideKey, value);
		editor.apply();
	}

	public static int getRatingOverride() {
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt(getShowKeyPrefix() + AppConstants.ratingOverrideKey, 0);
	}

	public static boolean isGdprEnabled() {
		// GDPR handling reads as enabled when the show never stored a value.
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean(getShowKeyPrefix() + AppConstants.gdprSettingKey, true);
	}

	public static void setGdprEnabled(boolean value) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(getShowKeyPrefix() + AppConstants.gdprSettingKey, value);
		editor.apply();
	}
	
	public static boolean isTourEnabled() {
		SharedPreferences preferences = appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS);
		// Tours are off when StorageAuth reports a policy file or when tour_disable_flag was set
		// through setTourDisabled.
		return !StorageAuth.hasPolicyFile(appContext) && !preferences.getBoolean("tour_disable_flag", false);
	}

	public static void setTourDisabled(boolean delete) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).edit();
		// Passing true disables tours; false re-enables them unless a policy file exists.
		editor.putBoolean("tour_disable_flag", delete);
		editor.apply();
	}
	
	public static boolean isHidMode() {
		// Defaults to false when the key is missing; no setter for this key exists in this class.
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("HID_MODE", false);
	}
	
	public static void setDoNotShowUpdate(boolean flag) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).edit();
		editor.putBoolean("DO_NOT_SHOW_UPDATE", flag);
		editor.apply();
	}
	
	public static boolean isDoNotShowUpdate() {
		return appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).getBoolean("DO_NOT_SHOW_UPDATE", false);
	}
	
	// Whether to activate Contact Us
	public static void setContactUsSetup(boolean status) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).edit();
		editor.putBoolean("CONTACT_US_SETUP", status);
		editor.apply();
	}

	public static boolean isContactUsSetup() {
		return appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).getBoolean("CONTACT_US_SETUP", false);
	}
	
	public static boolean isAppInForeground() {
		return isInForeground;
	}

	public static boolean isTourActive() {
		return tourActive;
	}

	public static void setTourActive(boolean active) {
		tourActive = active;
	}
	
	public static void setCompanyName(String name) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("company_name", name);
		editor.apply();
	}
	
	public static int getScanningCameraLibrary() {		
		// Per-show value stored in the multi-process file, 0 when unset; needs a current show like
		// the other prefixed keys.
		return appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).getInt(getShowKeyPrefix() + "scanning_camera_library", 0);
	}
	
	public static void setScanningCameraLibrary(int library) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).edit();
		editor.putInt(getShowKeyPrefix() + "scanning_camera_library", library);
		editor.apply();
	}
	
	public static long getCallWebserviceTime() {
		// Returns 10 when nothing was stored.
		return appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).getLong("call_webservice_time", 10);
	}
	
	public static void setCallWebserviceTime(long time) {
		SharedPreferences.Editor editor = appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).edit();
		editor.putLong("call_webservice_time", time);
		editor.apply();
	}

	public static boolean getFlag(String key) {
		return appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).getBoolean(key, true);
	}

	public static boolean isTourFlagSet(String key) {
		// With tours disabled this returns true, so every tour step reads as already seen.
		// Otherwise the key is prefixed with event number, "_", receipt number and "_" (not
		// AppConstants.keySeparator), or left bare without a current show, and defaults to false.
		if(isTourEnabled()) {
			String id = "";
			if(getCurrentShow() != null) {
				id = getCurrentShow().getEventNumber() + "_" + getCurrentShow().getReceiptNumber() + "_";
			}
			return appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).getBoolean(id + key, false);
		}

		return true;
	}

	public static void setTourFlag(String key, boolean flag) {
		// Builds the same prefix as isTourFlagSet, so a flag set here is read back under the same
		// show.
		String id = "";
		if(getCurrentShow() != null) {
			id = getCurrentShow().getEventNumber() + "_" + getCurrentShow().getReceiptNumber() + "_";
		}
		SharedPreferences.Editor editor = appContext.getSharedPreferences("Settings", Context.MODE_MULTI_PROCESS).edit();
		editor.putBoolean(id + key, flag);
		editor.apply();
	}

	public static boolean getSharedFlag(String key) {
		return getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean(AppConstants.flagKey, false);
	}

	public static void setSharedFlag(String key, boolean flag) {
		SharedPreferences settings = getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(AppConstants.flagKey, flag);
		editor.apply();
	}
	
	public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
		// These three wrappers go through LocalBroadcastManager bound to the application context,
		// so broadcasts stay inside this process and reach only receivers registered through it.
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
	}
	
	public static void sendLocalBroadcast(Intent intent) {
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}
	
	public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, filter);
	}

	@Override
	public void onCreate() {
		AppLogger.log("MOC", "ExhibitorApp onCreate called");

		// ProviderInstaller updates the security provider through Google Play services; on failure
		// the error is printed and startup continues with the platform provider. The SSLContext is
		// then initialized with default managers and random source.
		try {
			// Provider to enable TLS1.2
			ProviderInstaller.installIfNeeded(getApplicationContext());
			SSLContext sslCont = SSLContext.getInstance("TLSv1.2");
			sslCont.init(null, null, null);
			sslCont.createSSLEngine();
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
			e.printStackTrace();
		}

		// appContext is assigned before the steps below because ServiceUrls, entity loading and
		// initSync reach the preferences and resources through the static helpers.
		super.onCreate();
		appContext = this;

		// Built from the user's locale and 12/24-hour settings as they are at process start.
		mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
		timeFormat = android.text.format.DateFormat.getTimeFormat(this);
		dateFormat = android.text.format.DateFormat.getDateFormat(this);
		
		ServiceUrls.getInstance().loadUris();

		// mocLoaded is set only after every entity has loaded, so readers of the flag see the
		// complete context.
		ManagedObjectContext.getInstance().loadAllEntities();
		mocLoaded = true;

		// Runs after entities are loaded, since its migration branch updates web actions and
		// filter groups in ManagedObjectContext.
		initSync();

		observeProcessLifecycle();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		isInForeground = true;

		// Splash, activation-code and intermediate activities are matched by simple class name and
		// do not resume sync; any other activity does, once initSync has run.
		if(!activity.getClass().getSimpleName().equals(SplashActivity.class.getSimpleName())
				&& !activity.getClass().getSimpleName().equals(ActivationCodeActivity.class.getSimpleName())
				&& !activity.getClass().getSimpleName().equals(IntermediateActivity.class.getSimpleName())) {

			if (SyncScheduler.getInstance() != null && isInitialized) {
				SyncScheduler.getInstance().resume();
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		isInForeground = false;
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	/**
	 * Serializes data into the app-private file, replacing any earlier content. Every exception,
	 * including one for a non-serializable object, is swallowed, so a failed write leaves no
	 * trace; the finally block closes the file stream even if the object stream failed.
	 */
	public static void writeObjectToFile(Context context, String FILENAME, Object data) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(data);
			os.close();
		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	private void observeProcessLifecycle() {

		// Process lifecycle events cover the whole app rather than one activity: ON_RESUME when
		// the first activity resumes, ON_PAUSE after the last one pauses.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
			@Override
			public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
				AppLogger.log("MOC", "ExhibitorApp State:" + event.toString());
				if(event == Lifecycle.Event.ON_RESUME) {
					AlarmReceiver.scheduleResumeAlarm();
				} else if(event == Lifecycle.Event.ON_PAUSE) {
					// Going to the background enqueues a BackupAlarmService job flagged as a
					// scheduled backup; the job id comes from a resource integer so every enqueue
					// for this service uses the same id, as JobIntentService requires.
					Intent intent = new Intent(getContext(), BackupAlarmService.class);
					intent.putExtra("IS_SCHEDULED_BACKUP", true);
					JobIntentService.enqueueWork(getContext(), BackupAlarmService.class, getContext().getResources().getInteger(R.integer.BackupAlarmService), intent);
				}
			}
		});
	}

	public static void initSync() {
		// Set first so that onActivityResumed may resume the scheduler from here on.
		isInitialized = true;
		SyncScheduler syncScheduler = SyncScheduler.getInstance();

		// A stored version code below 90, including the default 0 of a fresh install, runs the
		// migration steps and forces a sync before the regular start.
		if(getSavedVersionCode() < 90) {
			ManagedObjectContext.getInstance().updateAllPastShowWebActions();
			ManagedObjectContext.getInstance().removeAllFilterGroupForAllShow();
			syncScheduler.forceStart();
		}

		syncScheduler.start();
		// The request count is refreshed only when isNetworkAvailable reports a connection at
		// startup.
		if(isNetworkAvailable()) {
			RequestDispatcher.getInstance().updateCount();
		}
	}

	/**
	 * The guard is set after the call, so a throwing scheduleResumeAlarm leaves the flag false and
	 * the next call tries again; the same holds for the two methods below.
	 */
	public void scheduleResumeAlarmOnce() {
		if(!resumeAlarmScheduled) {
			AlarmReceiver.scheduleResumeAlarm();
			resumeAlarmScheduled = true;
		}
	}

	public void schedulePauseAlarmOnce() {
		if(!pauseAlarmScheduled) {
			AlarmReceiver.schedulePauseAlarm();
			pauseAlarmScheduled = true;
		}
	}

	public void setupAlarmsOnce() {
		if(!alarmSetupDone) {
			AlarmReceiver.setupAlarms();
			alarmSetupDone = true;
		}
	}

	/**
	 * Called after a badge scan or entry has been handled. A lead entry means a current show, so
	 * the show's alarms are set here once per process (the show may have been activated after the
	 * last resume).
	 */
	public void onLeadEntryFinished() {
		setupAlarmsOnce();
	}

	// Notifies the alarm receiver once the current show's stop time has passed
	public void checkShowEnded() {
		Date stopDate = getCurrentShow().getStopTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeUtils.getCurrentTimeZone());
		calendar.setTime(stopDate);
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeZone(TimeUtils.getCurrentTimeZone());
		calendar1.setTimeInMillis(System.currentTimeMillis());

		if (calendar1.after(calendar)) {
			AlarmReceiver.onShowEnded();
		}
	}

	/**
	 * Passes the flag straight to AlarmReceiver; no state is kept in this class.
	 */
	public void setAlarmEnabled(boolean set) {
		AlarmReceiver.setAlarmEnabled(set);
	}
}
