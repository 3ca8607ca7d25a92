/*
 * Backs up the current show's leads to a CSV file on external storage as background work started
 * by an intent. onHandleWork reads three boolean extras and the storage permission, then either
 * posts a permission notification or passes control to handleBackupIntent. That method chooses
 * between a forced full export, a scheduled or forced export, and an export that waits until
 * enough leads are pending. generateCsvFile decides whether a file is needed, and writeCsvFile
 * rebuilds that file from scratch with a header, one row per lead, and clears each lead's backup
 * flag. When the app is not in the foreground, the work ends by scheduling the next alarm.
 */
package com.dranovio.exhibitor;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import au.com.bytecode.opencsv.CSVWriter;

import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.LeadDeviceProfile;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Qualifier;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.SurveyAnswer;
import com.dranovio.exhibitor.models.SurveyQuestion;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.PermissionUtils;
import com.dranovio.exhibitor.util.StorageAuth;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * JobIntentService calls onHandleWork on a background thread, so all of the file and database work
 * below runs off the main thread.
 */
public class BackupAlarmService extends JobIntentService {
    private static final String logTag = "BackupAlarmService";

    /**
     * Set again on every onHandleWork call and used only to post the missing-permission
     * notification.
     */
    private NotificationManager notificationManager;
    private int notificationId = R.string.notification_id;
    /**
     * Set only from the "Receiver" extra of forced-upload intents and kept on the instance
     * afterwards; every report sent to it uses code 667 with an empty Bundle.
     */
    ResultReceiver resultReceiver;

    /**
     * The lead list chosen here only decides whether a file is written; writeCsvFile always writes
     * every lead of the current show.
     */
    private void generateCsvFile(boolean forceCSV) {
        AppLogger.log("MOC", "generateCSVFile ExhibitorApp MOC Loaded: " + ExhibitorApp.mocLoaded);
        Log.i(getClass().getSimpleName(), "***** CSV generation started!! ");
        Log.e(logTag,"************CSV generation started!!*****************");
        Show currentShow = ExhibitorApp.getCurrentShow();

        // Without a show there is nothing to name or fill, so the receiver is told the run is
        // finished and nothing is written.
        if(currentShow == null) {
            AppLogger.log("MOC", "generateCSVFile currentShow null");
            if (resultReceiver != null) {
                resultReceiver.send(667, new Bundle());
            }
            return;
        }
        ManagedObjectContext moc = ManagedObjectContext.getInstance();

        // A forced run counts every lead of the show; otherwise only leads flagged for backup and
        // not deleted count, so a run with nothing pending skips the rewrite.
        List<Lead> leads = forceCSV ? new CopyOnWriteArrayList<>(moc.findLeadsForShow(currentShow))
                :  new CopyOnWriteArrayList<Lead>(moc.getAllLeadsThatMatchPredicate(currentShow, " needsTobeBackedUp = 1 deleted=0", null, true));
        String backupCSVFileName = buildCsvFileName(currentShow);
        if(leads.size() > 0){
            Log.e(logTag,"prepareLeadDataForCSV***call*****************");
            writeCsvFile(currentShow, backupCSVFileName);
        }else{
            Log.e(logTag,"prepareLeadDataForCSV***call*****************no leads");
            // With nothing pending, a file is still written when the show has leads but no backup
            // file exists yet, so a show with leads always ends up with a backup file.
            List<Lead> allLeads = moc.findLeadsForShow(currentShow);
            if(allLeads.size() > 0){
                File localCSVFileDirectory = StorageAuth.getStorageRoot();
                // Built the same way as in writeCsvFile, so this existence check looks at the same
                // file that writeCsvFile would create.
                String localCSVPath = File.separatorChar + AppConstants.BACKUP_FOLDER + File.separatorChar + currentShow.getShowShortName() + File.separatorChar +backupCSVFileName;
                StorageAuth.getAppDirectory();
                File backupCSV = new File(localCSVFileDirectory, localCSVPath);
                if(!backupCSV.exists()){
                    writeCsvFile(currentShow, backupCSVFileName);
                }
            }
            AppLogger.log("MOC", "generateCSVFile no leads and isForceUpload: " + forceCSV);
            // Reports completion for the no-pending-leads path; the other path reports from
            // writeCsvFile's finally block.
            if (resultReceiver != null) {
                resultReceiver.send(667, new Bundle());
            }
        }
    }

    /**
     * Joins the show fields and the device number with underscores; for example short name EXPO,
     * event 12, org 5, receipt 99 and tracking number 7 without a policy file give
     * "EXPO_12_5_99_7_Android.csv".
     */
    private String buildCsvFileName(Show currentShow) {
        // With a policy file the saved password serves as the device number; otherwise the show's
        // tracking number does, which matches the first column written in writeCsvFile.
        String deviceNo = StorageAuth.hasPolicyFile(getApplicationContext()) ?
                ExhibitorApp.getSavedPassword() : "" + currentShow.getTrackingNumber();

        return currentShow.getShowShortName() + "_" +
                currentShow.getEventNumber() + "_" +
                currentShow.getOrgID() + "_" +
                currentShow.getReceiptNumber() + "_" +
                deviceNo + "_Android.csv";
    }

    /**
     * True only when a running process with this app's uid reports foreground importance; any
     * other importance, or no match at all, counts as background.
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.uid == getApplicationInfo().uid
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the show's backup file with a header row and one row for each lead. It clears the
     * backup flag on every lead it writes, and it reports 667 on every path that leaves it,
     * including the early returns.
     */
    private void writeCsvFile(Show currentShow, String backupCSVFileName) {

        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        // Read once so that every row uses the same device-number source.
        boolean isPolicyFileExists = StorageAuth.hasPolicyFile(getApplicationContext());

        // verify if SD is mounted, if not can't write backup to CSV file
        String storageState = Environment.getExternalStorageState();
        CSVWriter backUpCSVWriter = null;
        // If external storage is not mounted, the file is not touched, and the receiver is told
        // the run is over.
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            Log.i(getClass().getSimpleName(), "~~~~~~~~~~~~~~~~~~SD not mounted!~~~~~~~~~~~~~~~");
            AppLogger.log("MOC", "prepareLeadDataForCSV SD not mounted!");
            if (resultReceiver != null) {
                resultReceiver.send(667, new Bundle());
            }
            return;
        }

        try {
            File localCSVFileDirectory = StorageAuth.getStorageRoot();
            // The path is storage root, then the backup folder, then the show's short name, then
            // the file name, so each show gets its own subfolder.
            String localCSVPath = File.separatorChar + AppConstants.BACKUP_FOLDER + File.separatorChar + currentShow.getShowShortName() + File.separatorChar + backupCSVFileName;
            Log.d(logTag, "backupCSVPath:" + localCSVPath);
            File backupDirectory = StorageAuth.getAppDirectory();

            Log.d(logTag, "backupFolder:" + backupDirectory);
            File backupCSV = new File(localCSVFileDirectory, localCSVPath);
            Log.d(logTag, "backupCSV:" + backupCSV);

            // overwrite the file if it already exists
            if (backupCSV.exists()) {
                //noinspection ResultOfMethodCallIgnored
                backupCSV.delete();
            }

            List<String> csvHeader = new ArrayList<>();

            // These 22 fixed columns must line up one-to-one, in this order, with the first 22
            // values added to each row below.
            csvHeader.addAll(Arrays.asList(new String[]{"Device Number", "Show Name", "Device Profile",
                    "First Name", "Last Name", "Title", "Primary Company", "Secondary Company",
                    "Primary Address", "Secondary Address", "Email Address", "City", "State",
                    "Postal Code", "Country", "Phone", "Fax", "Badge Number", "Duplicate Number",
                    "Date", "Time", "Note Text"}));
            // The same copied qualifier list drives both the header and each row's qualifier
            // cells, so the column order always matches.
            List<Qualifier> qualifierArrayList = new CopyOnWriteArrayList<>(moc.getAllQualifiersForShow(currentShow));
            for(Qualifier q : qualifierArrayList){
                csvHeader.add(q.getQualifierName());
            }
            // The same applies to survey questions: one column each, in the order of this list.
            List<SurveyQuestion> surveyQuestionList = new CopyOnWriteArrayList<>(moc.getAllSurveyQuestionsForShow(currentShow));
            for(SurveyQuestion sq : surveyQuestionList){
                csvHeader.add(sq.getQuestionText());
            }

            // If creating the file fails, the app directory is created and creation is tried once
            // more; if that also fails, no rows are written.
            try {
                //noinspection ResultOfMethodCallIgnored
                backupCSV.createNewFile();
            } catch (IOException e) {
                //noinspection ResultOfMethodCallIgnored
                backupDirectory.mkdirs();
                try {
                    //noinspection ResultOfMethodCallIgnored
                    backupCSV.createNewFile();
                } catch (IOException ioException) {
                    AppLogger.log("MOC", "prepareLeadDataForCSV backup file could not be created");
                    return;
                }
            }

            // The writer is opened only when a regular file is actually present, so a failed
            // creation produces no output.
            if (backupCSV.isFile() && backupCSV.exists()) {
                backUpCSVWriter = new CSVWriter(new FileWriter(backupCSV));

                // write header row to CSV file
                backUpCSVWriter.writeNext(csvHeader.toArray( new String[csvHeader.size()] ));

                // write out all leads to the CSV file
                for (Lead currentLead : moc.findLeadsForShow(ExhibitorApp.getCurrentShow())) {

                    // Values are added in header order: 3 device and show columns, 12 contact
                    // fields, 7 more fixed fields, then one value for each qualifier and each
                    // survey question.
                    List<String> leadData = new ArrayList<>();
                    leadData.add(isPolicyFileExists ? ExhibitorApp.getSavedPassword() : currentShow.getTrackingNumber());
                    leadData.add(currentShow.getShowName());
                    // The profile depends only on the show, yet it is looked up again for every
                    // lead; a missing profile or label gives an empty cell.
                    LeadDeviceProfile ldp = moc.findLeadDeviceProfileByShowID(currentShow);
                    if (ldp != null && ldp.getDeviceLabel() != null) {
                        leadData.add(ldp.getDeviceLabel());
                    } else {
                        // keep the column so the row stays aligned with the header
                        leadData.add("");
                    }
                    leadData.add(currentLead.getFirstName());    // First Name
                    leadData.add(currentLead.getLastName());     // Last Name
                    leadData.add(currentLead.getLeadTitle());    // Title
                    leadData.add(currentLead.getPrimaryCompanyName());   // Primary Company
                    leadData.add(currentLead.getSecondaryCompanyName()); // Secondary Company
                    leadData.add(currentLead.getPrimaryAddress());   // Primary Address
                    leadData.add(currentLead.getSecondaryAddress()); // Secondary Address
                    leadData.add(currentLead.getEmailAddress()); // Email
                    leadData.add(currentLead.getCity());     // City
                    leadData.add(currentLead.getStateName());    // State
                    leadData.add(currentLead.getZipCode());  // Zip
                    leadData.add(currentLead.getCountry());      // Country

                    // A non-empty number is wrapped as a spreadsheet formula so it shows as text;
                    // for example 0412 becomes ="0412" and keeps its leading zero. An empty or
                    // null value is passed through unchanged.
                    leadData.add(TextUtils.isEmpty(currentLead.getPhoneNumber()) ?
                            currentLead.getPhoneNumber() : "=\"" + currentLead.getPhoneNumber() + "\"");

                    leadData.add(TextUtils.isEmpty(currentLead.getFaxNumber()) ?
                            currentLead.getFaxNumber() : "=\"" + currentLead.getFaxNumber() + "\"");

                    leadData.add(currentLead.getBadgeNumber());   // Badge #
                    // Concatenated with an empty string because the writer needs String values.
                    leadData.add("" + currentLead.getDuplicateOrder());// Duplicate Number
                    // Date and time come from the same created timestamp, formatted into two
                    // separate columns.
                    leadData.add(ExhibitorApp.formatMediumDate(currentLead.getCreatedTime()));    // Date
                    leadData.add(ExhibitorApp.formatTime(currentLead.getCreatedTime()));    // Time
                    leadData.add(currentLead.getNotes());    // Note Text
                    List<Qualifier> qualifiersForLead = currentLead.getQualifiersForLead();
                    boolean foundQualifier;
                    // For each show qualifier, the cell holds the name if the lead has a qualifier
                    // with the same ID. For example, with show qualifiers A, B, C and a lead
                    // holding only B, the cells are " ", B, " ".
                    for(Qualifier q : qualifierArrayList){
                        foundQualifier = false;
                        for(Qualifier p : qualifiersForLead){
                            if(p.getQualifierID() == q.getQualifierID()){
                                foundQualifier = true;
                                leadData.add(p.getQualifierName());
                                break;
                            }
                        }
                        if(!foundQualifier){
                            // A single space fills the cell so that later columns do not shift.
                            leadData.add(" ");
                        }
                    }
                    for(SurveyQuestion sq : surveyQuestionList){
                        List<SurveyAnswer> surveyAnswerList = currentLead.getSurveyAnswersForLead(sq);
                        // Multiple answers share one cell, separated by commas; for example
                        // answers Red and Blue build "Red,Blue," and end up as "Red,Blue".
                        if(surveyAnswerList.size() == 0){
                            leadData.add(" ");
                        }else {
                            StringBuilder sb = new StringBuilder();
                            for(SurveyAnswer sa : surveyAnswerList){
                                sb.append(sa.getAnswerText());
                                sb.append(",");
                            }
                            leadData.add(sb.substring(0, sb.length() - 1));// removes the last comma
                        }
                    }
                    // The flag is cleared and saved for each lead before its row is written, so
                    // leads are marked as backed up while the loop runs, and the next non-forced
                    // run no longer counts them as pending.
                    currentLead.setNeedsTobeBackedUp(false);
                    moc.save();
                    backUpCSVWriter.writeNext(leadData.toArray(new String[leadData.size()]));
                }
            }
        } catch (IOException ioe) {
            // An I/O failure is only printed; the finally block below still closes the writer and
            // reports.
            ioe.printStackTrace();
        }finally{
            // Flushing and closing happen here, so the written rows reach the file even when the
            // loop stops early.
            try {
                if(backUpCSVWriter != null) {
                    backUpCSVWriter.flush();
                    backUpCSVWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLogger.log("MOC", "prepareLeadDataForCSV Done");
            // Also runs after the early return when creating the file fails, so the receiver
            // always gets a reply from this method.
            if (resultReceiver != null) {
                resultReceiver.send(667, new Bundle());
            }
        }
    }

    /**
     * Picks how much to export from the intent flags, then handles the case where the app is in
     * the background. Any exception is only logged, and no result is sent for it.
     */
    private void handleBackupIntent(Intent intent, boolean isScheduledBackup, boolean forceBackup, boolean isForcedUploadBackup, boolean thresholdLead) {
        try {
            // When the app process is started only for this work, no show is in memory yet. It is
            // restored from the saved receipt number and event ID, which default to "" and 0 when
            // they are missing.
            if(ExhibitorApp.getCurrentShow() == null){
                // if no show context generated yet, get it from the db.
                SharedPreferences preferences = ExhibitorApp.getContext().getSharedPreferences("Settings", MODE_PRIVATE);
                String savedActivationNumber = preferences.getString("receipt_number","");
                int savedEventID = preferences.getInt("eventId",0);
                ExhibitorApp.setCurrentShow(ManagedObjectContext.getInstance().findShowByActivationCode(savedEventID, savedActivationNumber));
            }
            // A forced upload comes first and is the only path that takes a receiver; a scheduled
            // or forced flag comes next; otherwise the pending count is checked against the
            // threshold.
            if(isForcedUploadBackup){
                AppLogger.log("MOC", "BackupAlarmService onHandleWork isForcedUpload");
                resultReceiver = intent.getParcelableExtra("Receiver");
                generateCsvFile(true);
            }else if(isScheduledBackup || forceBackup){
                AppLogger.log("MOC", "BackupAlarmService onHandleWork isScheduled or isForced");
                generateCsvFile(false);
            }else{
                AppLogger.log("MOC", "BackupAlarmService onHandleWork normal");
                List<Lead> leadsToBackupList = ManagedObjectContext.getInstance().getAllLeadsThatMatchPredicate(ExhibitorApp.getCurrentShow(), " needsTobeBackedUp = 1 deleted=0", null, true);
                // Exports only once the pending count reaches the configured threshold; for
                // example, with a threshold of 10, nine pending leads stay queued and ten trigger
                // an export.
                if (leadsToBackupList.size() >= getResources().getInteger(R.integer.lead_backup_threshold)) {
                    generateCsvFile(false);
                    thresholdLead = true;
                } else {
                    Log.d(getClass().getSimpleName(), "Yet to reach threshold, Queued for backup.");
                    thresholdLead = false;
                }
            }
            // Background runs keep the backup cycle going by scheduling the next alarm.
            if (!isAppInForeground()) {
                // thresholdLead is set only in the threshold branch, and onHandleWork always
                // passes false, so the forced and scheduled paths also export a second time here.
                if (!thresholdLead) {
                    AppLogger.log("MOC", "generateCSVFile called again");
                    generateCsvFile(false);
                }
                AlarmReceiver.scheduleAlarm();
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception occurred while backing up leads.");
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {

        AppLogger.log("MOC", "BackupAlarmService onHandleWork");
        // A null intent does nothing at all, not even a permission check.
        if (intent != null) {
            boolean thresholdLead = false;
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            boolean isScheduledBackup = intent.getBooleanExtra("IS_SCHEDULED_BACKUP", false);
            boolean forceBackup = intent.getBooleanExtra("IS_FORCE_BACKUP", false);
            boolean isForcedUploadBackup = intent.getBooleanExtra("IS_FORCE_BACKUP_WITH_UPLOAD", false);
            // The backup runs when the permission check is skipped or when write access to
            // external storage has not been denied; otherwise the user is notified instead.
            if(PermissionUtils.isPermissionCheckSkipped() || !PermissionUtils.isPermissionDenied(ExhibitorApp.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                handleBackupIntent(intent, isScheduledBackup, forceBackup, isForcedUploadBackup, thresholdLead);

            }else {
                AppLogger.log("MOC", "BackupAlarmService onHandleWork no permission");
                // The channel must exist before a notification can be posted on Android 8.0 and
                // later; older versions ignore the channel ID.
                if(notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    NotificationChannel permissionNotificationChannel = NotificationChannels.createChannel("NOTIFICATION_PERMISSION_CHANNEL", getString(R.string.permission_channel_name), NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(permissionNotificationChannel);
                }
                NotificationCompat.Builder permNotificationBuilder = new NotificationCompat.Builder(ExhibitorApp.getContext(), "NOTIFICATION_PERMISSION_CHANNEL");
                permNotificationBuilder.setContentTitle(getString(R.string.permission_title))
                        .setContentText(getString(R.string.permission_notification_info))
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setSmallIcon(R.drawable.icon)
                        .setAutoCancel(true);
                // The fixed ID 116 makes repeated permission notices replace each other instead of
                // piling up.
                notificationManager.notify(116, permNotificationBuilder.build());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only logs the shutdown; the backup keeps no resources that need to be released here.
        super.onDestroy();
        AppLogger.log("MOC", "BackupAlarmService onDestroy");
    }
}
