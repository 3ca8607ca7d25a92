/*
 * Runs queued background jobs that zip a show's log and CSV backup and post the archive to a
 * server, upload pending lead signature images one lead at a time, and append size and timestamp
 * lines to the show's log file. The static starters build an intent and enqueue it, and
 * onHandleWork dispatches it by action. The backup upload fills in the instance fields for the
 * notification manager, builder and result receiver, and publishProgress and the error branches
 * then reuse them. uploadFileSize is reset before each upload. The static signUploadScheduled flag
 * keeps at most one signature job queued until onDestroy clears it.
 */
package com.dranovio.exhibitor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import analytics.TraceAttributesKt;
import analytics.Traces;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.AppUtils;
import com.dranovio.exhibitor.util.AuthTokenGenerator;
import com.dranovio.exhibitor.util.FileUploader;
import com.dranovio.exhibitor.util.ProgressMultipartEntity;
import com.dranovio.exhibitor.util.StorageAuth;
import com.dranovio.exhibitor.util.SyncResultReceiver;
import com.dranovio.exhibitor.util.ZipCompressor;
import com.google.firebase.perf.metrics.Trace;

import json.JsonMap;
import json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * A {@link JobIntentService} subclass that uploads the show backup and lead
 * signatures and appends entries to the show log file.
 */
public class FileSyncService extends JobIntentService {
    /**
     * Action strings are matched exactly by the switch in onHandleWork; an intent whose action
     * matches none of the four cases does no work.
     */
    private static final String ACTION_UPLOAD = "com.dranovio.exhibitor.action.UPLOAD";
    private static final String ACTION_UPLOAD_SIGNS = "com.dranovio.exhibitor.action.UPLOAD_LEAD_SIGN";

    private static final String ACTION_DOWNLOAD = "com.dranovio.exhibitor.action.DOWNLOAD";
    private static final String ACTION_FILEWRITE = "com.dranovio.exhibitor.action.FILEWRITE";

    /**
     * Generic extras whose meaning depends on the action: for ACTION_UPLOAD, PARAM2 is the base
     * URL the query string is appended to; for ACTION_FILEWRITE, PARAM1 is passed as the size and
     * PARAM2 as the timestamp.
     */
    private static final String EXTRA_PARAM1 = "com.dranovio.exhibitor.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.dranovio.exhibitor.extra.PARAM2";
    /**
     * Assigned only in the ACTION_UPLOAD branch of onHandleWork; signature uploads never set it.
     */
    ResultReceiver resultReceiver;
    /**
     * Byte size of the file about to be uploaded, read with Files.size and cast to int, and only
     * on API 26 or later. It is the divisor in the signature progress listener: 50000 bytes sent
     * of 200000 gives 25.
     */
    int uploadFileSize=0;

    /**
     * Starts this service to upload the show backup. If the service is already
     * performing a task this action will be queued.
     *
     * @see JobIntentService
     */
    public static void startActionUpload(Context context, String param1, String param2,SyncResultReceiver resultReceiver) {

        AppLogger.log("MOC","startActionUpload");
        // The receiver travels in the intent under the key "Receiver", which onHandleWork reads
        // back only for this action.
        Intent intent = new Intent(context, FileSyncService.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        intent.putExtra("Receiver", resultReceiver);
        // Both starters enqueue under the same job id from R.integer.FileSyncService, as
        // enqueueWork expects for one service class, so upload jobs run one after another on the
        // service's worker.
        JobIntentService.enqueueWork(context, FileSyncService.class,
                context.getResources().getInteger(R.integer.FileSyncService), intent);
    }

    /**
     * Starts this service to upload lead signatures, unless such an upload is
     * already scheduled.
     *
     * @see JobIntentService
     */

    static boolean signUploadScheduled;
    /**
     * The flag is set before enqueueing and cleared only in onDestroy, so repeated calls while a
     * signature job is pending or running add nothing. Two calls in a row enqueue a single job.
     */
    public static void startActionUploadSigns(Context context) {
        AppLogger.log("MOC","startActionUploadSigns");
        if (!signUploadScheduled) {
            signUploadScheduled =true;
            Intent intent = new Intent(context, FileSyncService.class);
            intent.setAction(ACTION_UPLOAD_SIGNS);
            JobIntentService.enqueueWork(context, FileSyncService.class,
                    context.getResources().getInteger(R.integer.FileSyncService), intent);
        }
    }

    /**
     * Runs on the JobIntentService worker thread, so the blocking network and file work in the
     * handlers stays off the main thread.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        AppLogger.log("MOC","FileSyncService onHandleWork");
        if (intent != null) {
            final String action = intent.getAction();
            final String param1 = intent.getStringExtra(EXTRA_PARAM1);
            final String param2 = intent.getStringExtra(EXTRA_PARAM2);
            switch (action) {
                case ACTION_UPLOAD:
                    // The receiver is stored on the instance so the response branches and
                    // publishProgress can report to the caller.
                    this.resultReceiver =intent.getParcelableExtra("Receiver");
                    AppLogger.log(FileSyncService.class.getSimpleName(),"Action Upload--initiate");
                    uploadShowData(param1, param2);
                    break;
                case ACTION_UPLOAD_SIGNS:
                    uploadLeadSignatures();
                    break;
                case ACTION_DOWNLOAD:
                    download(param1, param2);
                    break;
                case ACTION_FILEWRITE:
                    appendToLogFile(param1, param2);
                    break;
            }
        }
    }

    /**
     * Handle action Upload in the provided background thread with the provided
     * parameters.
     */
    private void uploadShowData(final String param1, final String param2) {
        final Trace trace;

        // The manager and builder are kept in fields because publishProgress and the error
        // branches below post to the same notification.
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotificationManager != null) {
            // Notification channels exist only on API 26 and later; on older versions the
            // builder's channel id is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(
                        "NOTIFICATION_SYNC_CHANNEL", getString(R.string.sync_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        // The builder must be created here before publishProgress is called, because
        // publishProgress uses it without building one.
        mBuilder = new NotificationCompat.Builder(this,"NOTIFICATION_SYNC_CHANNEL");


        mBuilder.setContentTitle(getString(R.string.notify_backup_title))
                .setContentText(getString(R.string.notify_progress_txt));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_sync_popover_sync_light);
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_sync_popover_sync_light);
        }


        File directory = StorageAuth.getStorageRoot();

        Show show = ExhibitorApp.getCurrentShow();
        String trackingNumber = "";

        // The tracking part of every file name is the saved password when a policy file exists,
        // otherwise the show's tracking number; concatenating onto "" turns a null tracking number
        // into the text "null".
        if (StorageAuth.hasPolicyFile(getApplicationContext())) {
            trackingNumber = ExhibitorApp.getSavedPassword();
        } else {
            trackingNumber = trackingNumber + show.getTrackingNumber();
        }


        // The three names differ only in extension. For example, short name EXPO, event 42, org 7,
        // receipt R1 and tracking T9 give EXPO_42_7_R1_T9_Android.log, .csv and .zip.
        String logFileName = show.getShowShortName()
                + "_"
                + show.getEventNumber()
                + "_"
                + show.getOrgID()
                + "_"
                + show.getReceiptNumber()
                + "_" + trackingNumber + "_Android.log";

        String csvFileName = show.getShowShortName()
                + "_"
                + show.getEventNumber()
                + "_"
                + show.getOrgID()
                + "_"
                + show.getReceiptNumber()
                + "_" + trackingNumber + "_Android.csv";

        String zipFileName = show.getShowShortName()
                + "_"
                + show.getEventNumber()
                + "_"
                + show.getOrgID()
                + "_"
                + show.getReceiptNumber()
                + "_" + trackingNumber + "_Android.zip";





        // mkdirs creates only the top backup folder here; the three paths below also include a
        // folder named after the show's short name.
        File backupDir = new File(directory, File.separator + AppConstants.BACKUP_FOLDER);
        if (!backupDir.exists()) {
            backupDir.mkdirs();
            AppLogger.log(FileSyncService.class.getSimpleName() ,"Backup Folder creation");
        }
        String csvFilePath = File.separator + AppConstants.BACKUP_FOLDER + File.separator + show.getShowShortName() + File.separator
                + csvFileName;

        String zipFilePath = File.separator + AppConstants.BACKUP_FOLDER + File.separator + show.getShowShortName() + File.separator
                + zipFileName;

        String logFilePath = File.separator + AppConstants.BACKUP_FOLDER + File.separator + show.getShowShortName() + File.separator
                + logFileName;

        File logFile = new File(directory,
                logFilePath);

        File csvFile = new File(directory,
                csvFilePath);

        File zipFile = new File(directory,
                zipFilePath);

        // The log and CSV are zipped synchronously, so the archive is complete before its size is
        // read and before it is uploaded.
        String[] srcFiles = {logFile.getPath(), csvFile.getPath()};
        ZipCompressor zipCompressor = new ZipCompressor(srcFiles, zipFile.getPath());
        zipCompressor .compress();

        // The token signs the show id together with the current time to the minute (pattern
        // yyyyMMddHHmm) in the America/Chicago zone, so its date part changes every minute.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        TimeZone timeZone = TimeZone.getTimeZone("America/Chicago");
        dateFormat.setTimeZone(timeZone);
        String authToken = AuthTokenGenerator.generate("show_id=" + show.getEventNumber() + "&date=" + dateFormat.format(new Date(System.currentTimeMillis())));


        // The action name is looked up under the key "leadFileSync" for the current show, and the
        // query string is appended to the base URL passed in PARAM2.
        String localUrl = param2 + "?action=" + ManagedObjectContext.getInstance().findWebActionServletName("leadFileSync", ExhibitorApp.getCurrentShow()) + "&platform=Android&show_id=" + show.getEventNumber() + "&auth_token=" + authToken;

        try {
                // Below API 26 the size is not read and keeps its previous value, which starts at
                // 0. An IOException is rethrown unchecked and ends this job with an exception.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    uploadFileSize = (int) Files.size(zipFile.toPath());
                }
        } catch(IOException e){
            throw new RuntimeException(e);
        }

        AppLogger.log(FileSyncService.class.getSimpleName() ,"Upload url- "+ localUrl);

         // The trace is started right before the request; the response branches below stop it with
         // a status code chosen by the outcome.
         trace = Traces.startFileSyncTrace();

        // The uploader returns the response body as text, or null, which is handled by the last
        // branch.
        String strResponse = FileUploader.uploadFile(localUrl, zipFile, show,"text/plain");
        if (strResponse != null) {

            AppLogger.log(FileSyncService.class.getSimpleName() ,"Upload response- "+ strResponse);
            JsonMap responseMap = (JsonMap) JsonParser.parse(strResponse);
            if (responseMap == null) {
                return;
            }
            // Success requires error_message to equal SUCCESS in any letter case, and the response
            // map to hold an entry whose key is the event number as text; event 42 needs the key
            // "42".
            if (responseMap.containsKey("error_message") && ((String) Objects.requireNonNull(responseMap.get("error_message"))).equalsIgnoreCase("SUCCESS")) {
                JsonMap response = (JsonMap) responseMap.get("response");
                if (response != null) {
                    JsonMap returnStatus;
                    if ((returnStatus = (JsonMap) response.get(ExhibitorApp.getCurrentShow().getEventNumber() + "")) != null) {
                        if (this.resultReceiver != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("message", (String) returnStatus.get("message"));
                            // The caller gets result code 555 with the server's message, and
                            // publishProgress(100) then marks the notification complete and stops
                            // the service.
                            resultReceiver.send(555, bundle);
                        }
                        publishProgress(100);

                        Traces.StatusCode code=Traces.StatusCode.getCodeSuccess();
                        TraceAttributesKt.stopWithStatus(trace,code);
                        return;
                    }
                }
                // The server reported SUCCESS, but the response map or the entry for this show is
                // missing, so the trace ends with the response-dictionary error status.
                Traces.StatusCode code=Traces.StatusCode.getCodeResponseDicError();
                TraceAttributesKt.stopWithStatus(trace,code);
                return;
            } else if (responseMap.containsKey("error_message")&&responseMap.containsKey("error_code")&&"401".equals((String) responseMap.get("error_code"))) {

                String errorMessage = (String) responseMap.get("error_message");
                Bundle bundle = new Bundle();
                bundle.putString("message", errorMessage);

                resultReceiver.send(401, bundle);

                mBuilder.setContentText(errorMessage).setProgress(0, 0, false);

                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

                // The trace status is built from the server's own error code rather than a
                // predefined one.
                TraceAttributesKt.stopWithStatus(trace, new Traces.StatusCode((String) responseMap.get("error_code")));
                return;

            }
            else if(responseMap.containsKey("error_message")){
                String errorMessage = (String) responseMap.get("error_message");
                Bundle bundle = new Bundle();
                bundle.putString("message", errorMessage);
                bundle.putString("notify", "show_push");
                resultReceiver.send(556, bundle);
                mBuilder.setContentText(errorMessage).setProgress(0, 0, false);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

            }
            else {

                // A response without an error_message key is reported to the caller as a generic
                // "Server Error".
                Bundle bundle = new Bundle();
                bundle.putString("message", "Server Error");
                bundle.putString("notify", "show_push");
                resultReceiver.send(556, bundle);

            }
            // Both non-401 error branches above fall through to here and end the trace with the
            // generic response error status.
            Traces.StatusCode code=Traces.StatusCode.getCodeResponseError();
            TraceAttributesKt.stopWithStatus(trace,code);
        } else {
            // A null response also sends result code 556 with "Server Error", but it leaves the
            // notification unchanged.
            AppLogger.log(FileSyncService.class.getSimpleName() ,"Upload--Response-----Null");
            Bundle bundle = new Bundle();
            bundle.putString("message", "Server Error");
            bundle.putString("notify", "show_push");
            resultReceiver.send(556, bundle);
            Traces.StatusCode code=Traces.StatusCode.getCodeResponseDataError();
            TraceAttributesKt.stopWithStatus(trace,code);
            return;

        }

    }

    /**
     * Every notify call uses this one id, so each update replaces the same notification instead of
     * adding a new one.
     */
    final int NOTIFICATION_ID=789;
    NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;

    /**
     * Uploads a signature image for each lead the context returns for the current show, then
     * records the result on that lead and saves. Servlet names are looked up under
     * "webServicePath" for the URL path and "gdprFileSync" for the action parameter.
     */
    private void uploadLeadSignatures() {

        Show show = ExhibitorApp.getCurrentShow();
        ManagedObjectContext mocs = ManagedObjectContext.getInstance();
        String FLAG_ACTION = mocs.findWebActionServletName("webServicePath", show);
        String gdprLeadAction = mocs.findWebActionServletName("gdprFileSync", show);

        List<Lead> modifiedLeadRecords = ManagedObjectContext.getInstance().findLeadsForSignUploadShow(show);
        if (modifiedLeadRecords.size() > 0) {
            AppLogger.log(FileSyncService.class.getSimpleName() ,"Signs-------Initiate-----");
            for (final Lead lead : modifiedLeadRecords) {
                // Each lead's rename, upload and save runs while holding this instance's lock
                // object.
                synchronized (lock) {
                    try {
                        String url = ServiceUrls.getInstance().getServletUri()
                                + FLAG_ACTION;
                        // Three file names are tried in order: tracking number plus lead id, then
                        // tracking number plus badge number, and the upload always uses the name
                        // built from the uid.
                        String trackingNumber = (ExhibitorApp.getCurrentShow().getTrackingNumber() + "_" + lead.getID() + "_sign.jpg");
                        String untrackedFileName = (ExhibitorApp.getCurrentShow().getTrackingNumber() + "_" + lead.uid + "_sign.jpg");
                        boolean rename;
                        File file = new File(getFilesDir(), trackingNumber);
                        File sign = new File(getFilesDir(), untrackedFileName);
                        File uploadFile = null;
                        // Signatures are uploaded under the lead's uid; older files named by id or badge number are renamed first.
                        if (file.exists()) {
                            rename = file.renameTo(sign);
                            if (rename) {
                                uploadFile = sign;
                            }
                        } else if (!file.exists() && !sign.exists()) {
                            File badgeFile = new File(getFilesDir(), ExhibitorApp.getCurrentShow().getTrackingNumber() + "_" + lead.getBadgeNumber() + "_sign.jpg");
                            if (badgeFile.exists()) {
                                rename = badgeFile.renameTo(sign);
                                if (rename) {
                                    uploadFile = sign;
                                }
                            }
                        } else if (sign.exists()) {
                            uploadFile = sign;
                        }
                        if (uploadFile != null && uploadFile.exists()) {
                            final MultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new ProgressMultipartEntity.ProgressListener() {
                                @Override
                                public void onProgress(long num) {

                                    // The percentage is only logged; for example, 30000 of 120000
                                    // bytes logs 25.
                                    int progress = (int)(((float)num / uploadFileSize) * 100);
                                    AppLogger.log(FileSyncService.class.getSimpleName() ,"Signs-------progress-----"+ progress);
                                }
                            });
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            Bitmap bitmap = AppUtils.scaleBitmap(BitmapFactory.decodeFile(uploadFile.getAbsolutePath()), 1024);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, bos);
                            entity.addPart("file", new FileBody(uploadFile, "image/jpeg"));
                            entity.addPart("show_id", new StringBody(show.getEventNumber() + ""));
                            entity.addPart("device_tracking_number", new StringBody(show.getTrackingNumber()));
                            entity.addPart("order_id", new StringBody(show.getReceiptNumber()));
                            entity.addPart("company_id", new StringBody(show.getOrgID()));
                            entity.addPart("protocol_version", new StringBody("3"));
                            entity.addPart("platform", new StringBody("Android"));

                            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                            TimeZone timeZone = TimeZone.getTimeZone("America/Chicago");
                            dateFormat.setTimeZone(timeZone);
                            // Same minute-resolution token scheme as the backup upload, but the
                            // URL here uses the gdprFileSync action.
                            String authToken = AuthTokenGenerator.generate("show_id=" + show.getEventNumber() + "&date=" + dateFormat.format(new Date(System.currentTimeMillis())));
                            String localUrl = url + "?action=" + gdprLeadAction + "&platform=Android&show_id=" + show.getEventNumber() + "&auth_token=" + authToken;
                            try {
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                                    uploadFileSize = (int) Files.size(uploadFile.toPath());
                                }
                            } catch(IOException e){
                                throw new RuntimeException(e);
                            }



                            AppLogger.log(FileSyncService.class.getSimpleName(),"Signs-------Url-----"+ localUrl);

                            // The signature file itself is posted with the image/jpeg content
                            // type.
                            String responseString = FileUploader.uploadFile(localUrl, uploadFile, show,"image/jpeg");
                            if (responseString != null) {
                                AppLogger.log(FileSyncService.class.getSimpleName() ,"Signs-------Response-----"+ responseString);
                                JsonMap responseMap = (JsonMap) JsonParser.parse(responseString);
                                if (responseMap == null) {
                                    // An unparseable response skips this lead without changing its
                                    // flags or saving.
                                    continue;
                                }
                                // SUCCESS with an entry for this show's event number deletes the
                                // local uid file and marks the signature uploaded. SUCCESS without
                                // a response map marks it not uploaded. A response map without
                                // that entry skips the lead unchanged. Any other reply marks it
                                // not uploaded.
                                if (responseMap.containsKey("error_message") && ((String) responseMap.get("error_message")).equalsIgnoreCase("SUCCESS")) {
                                    JsonMap response = (JsonMap) responseMap.get("response");
                                    if (response != null) {
                                        JsonMap returnStatus;
                                        if ((returnStatus = (JsonMap) response.get(show.getEventNumber() + "")) != null) {
                                            if (sign.exists()) {
                                                sign.delete();
                                            }
                                            lead.setSignatureUploaded(true);
                                            lead.setRecordDirty(true);
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        lead.setSignatureUploaded(false);
                                        lead.setRecordDirty(true);
                                    }
                                } else {
                                    lead.setSignatureUploaded(false);
                                    lead.setRecordDirty(true);
                                }
                                // Saving after each lead means the flags of earlier leads are
                                // already stored if a later lead throws.
                                mocs.save();
                            } else {
                                // A null response leaves this lead's flags untouched and nothing
                                // is saved for it.
                                AppLogger.log(FileSyncService.class.getSimpleName(),"Signs-------Response-----Null");
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // The encoding exception from building the string parts is only printed,
                        // and the loop continues with the next lead.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A per-instance monitor that serializes the per-lead work in uploadLeadSignatures.
     */
    Object lock = new Object();

    /**
     * Download action; not implemented.
     */
    private void download(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Builds the same log file name as uploadShowData, so lines written here end up in the next
     * backup zip. Nothing is written unless external storage is reported as mounted.
     */
    private void appendToLogFile(String size, String timestamp) {

        Show show = ExhibitorApp.getCurrentShow();
        String trackingNumber = "";
        if (StorageAuth.hasPolicyFile(getApplicationContext())) {
            trackingNumber = ExhibitorApp.getSavedPassword();
        } else {
            trackingNumber = trackingNumber + show.getTrackingNumber();
        }
        String LOGFILE_NAME = show.getShowShortName() + "_" + show.getEventNumber() + "_" + show.getOrgID() + "_" + show.getReceiptNumber() + "_" + trackingNumber + "_Android.log";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File directory = StorageAuth.getStorageRoot();
                String logFilePath = File.separator + AppConstants.BACKUP_FOLDER + File.separator + show.getShowShortName() + File.separator
                        + LOGFILE_NAME;

                StorageAuth.getAppDirectory();

                File file = new File(directory,
                        logFilePath);
                if (!file.exists()) {
                    // createNewFile creates the file if it is missing; an IOException, for example
                    // from a missing show folder, is caught below and only printed.
                    file.createNewFile();
                }
                if (file.isFile() && file.exists()) {
                    // The writer opens in append mode, so each call adds two lines, the timestamp
                    // and then the size, after the existing content; the finally block closes it
                    // even if the write fails.
                    FileWriter fw = new FileWriter(file, true);
                    try {
                        fw.write(timestamp + "\n" + size + "\n");
                    } finally {
                        fw.close();
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    public FileSyncService() {
        super();
    }


    /**
     * Only values below 99 that are multiples of ten update the bar and send result code 666, so
     * 40 is reported and 45 is ignored. 100 completes the notification and stops the service, and
     * any other value is only logged.
     */
    public void publishProgress(int progress) {

        AppLogger.log(FileSyncService.class.getSimpleName() ,"Upload progress- "+ progress);
        if (progress < 99 && progress % 10 == 0) {
            AppLogger.log("MOC","FileSyncService publishProgress: " + progress);
            mBuilder.setProgress(100, progress, false);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            if (this.resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("progress", progress);
                resultReceiver.send(666, bundle);
            }
        } else if (progress == 100) {
            AppLogger.log("MOC","FileSyncService publishProgress done");
            mBuilder.setProgress(0, 0, false);
            mBuilder.setContentText(getString(R.string.notify_upload_completed_txt));
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            if (this.resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("progress", 100);
                resultReceiver.send(666, bundle);
            }
            // stopSelf ends the service once the backup upload reports completion.
            this.stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here lets the next startActionUploadSigns call enqueue a new signature
        // job.
        signUploadScheduled             =false;
        AppLogger.log("MOC","FileSyncService onDestroy");
    }
}
