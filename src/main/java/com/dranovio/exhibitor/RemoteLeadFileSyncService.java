/*
 * Runs a lead sync as a started service and shows its progress in one notification, then, for a
 * file-sync start, goes on to a backup and a file upload. onStartCommand sets up the channel,
 * builder, result receiver and notification id, then hands syncListener to LeadSyncManager. The
 * listener's dismiss callback either finishes the service or calls startForcedBackup, which
 * enqueues BackupAlarmService with the receiver. Results come back to onReceiveResult, which can
 * start FileSyncService with that same receiver, and which stops the service on failure or
 * completion. Every callback uses fields set in onStartCommand, so none may run before it.
 */
package com.dranovio.exhibitor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import app.sync.LeadSyncManager;
import app.sync.RequestDispatcher;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.SyncResultReceiver;

/**
 * Implements ResultListener so the receiver created in onStartCommand reports the backup and
 * upload codes back into this instance.
 */
public class RemoteLeadFileSyncService extends Service implements SyncResultReceiver.ResultListener {
    private Looper       looper;
    private SyncHandler handler;
    NotificationManager  notificationManager;
    NotificationCompat.Builder      notificationBuilder;
    /**
     * Starts at 789, but onStartCommand always overwrites it: 789 when the start intent's type
     * extra is sync_file, 788 otherwise. dismiss branches on this value.
     */
    int                 notificationId = 789;
    /**
     * Shared by the backup job and the upload, so both report into onReceiveResult. It is replaced
     * on every onStartCommand.
     */
    SyncResultReceiver  receiver;

    /**
     * Lets the anonymous syncListener reach the private startForcedBackup through the outer
     * instance.
     */
    static void launchBackup(RemoteLeadFileSyncService service){
        service.startForcedBackup();
    }
    LeadSyncManager.SyncView syncListener = new LeadSyncManager.SyncView() {
        @Override
        public void showProgress() {

        }

        @Override
        public void updateProgress(int progress, int из) {
            // For example, progress 3 and из 10 give the text "Sync in progress 3 out of 10" and a
            // bar filled to 3 of 10.
            notificationBuilder.setContentText("Sync in progress "+progress+" out of "+из);
            notificationBuilder.setProgress(из,progress,false);
            notificationManager.notify(notificationId,notificationBuilder.build());
        }

        @Override
        public void dismiss() {
            // The 0,0 progress call removes the bar from the notification.
            notificationBuilder.setContentText("Sync completed");
            notificationBuilder.setProgress(0,0,false);
            ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.LEADS_SYNCED"));
            if (notificationId == 789) {
                notificationManager.notify(notificationId, notificationBuilder.build());
                // With a network, the backup and upload chain starts. Without one, the
                // notification becomes a failure notice with a retry action.
                if (ExhibitorApp.isNetworkAvailable()) {
                    RequestDispatcher.getInstance().updateCount();
                    launchBackup(RemoteLeadFileSyncService.this);
                    // The service keeps running until the file upload reports back
                    return;
                } else {
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOngoing(false);
                    notificationBuilder.setContentText("File Sync Failed");

                    // Tapping retry restarts this service with type sync_file, so onStartCommand
                    // picks id 789 and the whole lead sync runs again before the file step.
                    Intent resultIntent = new Intent(RemoteLeadFileSyncService.this, RemoteLeadFileSyncService.class);
                    resultIntent.putExtra("type", "sync_file");
                    resultIntent.setAction(RemoteLeadFileSyncService.this.getString(R.string.yes_button));
                    PendingIntent resultPendingIntent = PendingIntent.getService(RemoteLeadFileSyncService.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    notificationBuilder.addAction(R.drawable.ic_sync, "Retry File Sync", resultPendingIntent);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
            } else {
                // Reached for id 788, that is, any start whose type is not sync_file. Only the
                // lead sync runs, and tapping the finished notification opens DashboardActivity.
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setOngoing(false);
                Intent intent = new Intent(RemoteLeadFileSyncService.this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(RemoteLeadFileSyncService.this, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationManager.notify(notificationId, notificationBuilder.build());
                ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.NOTIFY_LEAD_SYNC_SUCCESSFUL"));
            }
            // Detached first, so the notification stays when the foreground service stops.
            ServiceCompat.stopForeground(RemoteLeadFileSyncService.this, ServiceCompat.STOP_FOREGROUND_DETACH);
            stopSelf();
        }

        @Override
        public void showFailure() {

        }
    };


    public RemoteLeadFileSyncService() {
    }
    private final class SyncHandler extends Handler {
        public SyncHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Reuses the same notification id, so the lead-sync notification turns into the backup one
     * instead of a second notification appearing. The job carries the receiver so its results can
     * reach onReceiveResult.
     */
    private void startForcedBackup() {
        notificationBuilder.setContentTitle("File Backup").setContentText("Preparing files for upload");
        notificationManager.notify(notificationId,notificationBuilder.build());
        Intent backupAlarmIntent =  new Intent(ExhibitorApp.getContext(), BackupAlarmService.class);
        backupAlarmIntent.putExtra("IS_FORCE_BACKUP_WITH_UPLOAD", true);
        backupAlarmIntent.putExtra("Receiver", receiver);
        AppLogger.log("MOC","RemoteLeadFileSyncService fileLogsUploadToServer");
        JobIntentService.enqueueWork(ExhibitorApp.getContext(), BackupAlarmService.class, ExhibitorApp.getContext().getResources().getInteger(R.integer.BackupAlarmService), backupAlarmIntent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // 667 and 666 return at once, so the service keeps running and waits for more results. 556
        // and 555 break out to the stop at the end, and any other code is ignored.
        switch (resultCode){
            case 667: // Request for file upload
                AppLogger.log("MOC","667 called onReceiveResult");
                notificationBuilder.setContentTitle("File upload").setContentText("File upload in Progress");
                notificationManager.notify(notificationId,notificationBuilder.build());
                // The upload URL is the servlet URI followed by the webServicePath action name
                // looked up for the current show. The same receiver is passed so upload progress
                // and outcome come back here.
                String fileUploadUrl = ManagedObjectContext.getInstance().findWebActionServletName("webServicePath", ExhibitorApp.getCurrentShow());
                FileSyncService.startActionUpload(ExhibitorApp.getContext(), "", ServiceUrls.getInstance().getServletUri() + fileUploadUrl, receiver);
                return;
            case 666: //File Sync progressUpdate
                AppLogger.log("MOC","666 called onReceiveResult");
                // Progress is read as a value out of 100 and defaults to 0 when missing. For
                // example, 40 fills the bar to 40 of 100.
                int progress = resultData.getInt("progress", 0);
                notificationBuilder.setProgress(100,progress,false);
                notificationManager.notify(notificationId,notificationBuilder.build());
                return;
            case 556: //File Sync failure
                notificationBuilder.setProgress(0,0,false);
                notificationBuilder.setOngoing(false);
                notificationBuilder.setContentText("File Sync Failed");

                // The retry action and its notify happen only while mActions is empty. Otherwise the
                // failed text is set here but not posted.
                if(notificationBuilder.mActions.size() == 0) {
                    Intent resultIntent = new Intent(this, RemoteLeadFileSyncService.class);
                    resultIntent.putExtra("type", "sync_file");
                    resultIntent.setAction(RemoteLeadFileSyncService.this.getString(R.string.yes_button));
                    PendingIntent resultPendingIntent = PendingIntent.getService(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notificationBuilder.addAction(R.drawable.ic_sync, "Retry File Sync", resultPendingIntent);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
                break;
            case 555: //File Sync complete
                AppLogger.log("MOC","555 called onReceiveResult");
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Unlike the ongoing sync notification, this one can be swiped away and cancels
                // itself when tapped, opening DashboardActivity.
                notificationBuilder.setProgress(0,0,false).setOngoing(false).setAutoCancel(true).setContentText("File Sync completed").setContentIntent(pendingIntent);
                notificationManager.notify(notificationId,notificationBuilder.build());
                String message = resultData.getString("message","");
                ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.NOTIFY_FILE_SYNC_SUCCESSFUL"));
                break;
            default:
                return;
        }
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with intents; binding is not supported.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {
        AppLogger.log("MOC","RemoteLeadFileSyncService onCreate");
        super.onCreate();
        // The handler runs on the main looper and is given to the SyncResultReceiver made in each
        // onStartCommand.
        looper = getMainLooper();
        handler = new SyncHandler(looper);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.log("MOC","RemoteLeadFileSyncService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.log("MOC","RemoteLeadFileSyncService onStartCommand");
        // The manager and builder are rebuilt on each start. A fresh builder has no actions, so
        // the 556 case can add the retry action once per start.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);;
        // Create the notification channel.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel syncChannel = new NotificationChannel(
                    "NOTIFICATION_SYNC_CHANNEL", // The id of the channel.
                    getString(R.string.sync_channel_name), // The user-visible name of the channel.
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(syncChannel);
        }
        notificationBuilder = new NotificationCompat.Builder(this,"NOTIFICATION_SYNC_CHANNEL");
        notificationBuilder.setContentTitle("Lead Sync").setContentText("Sync in progress");
        notificationBuilder.setSmallIcon(R.drawable.ic_sync_popover_sync_light);
        notificationBuilder.setOngoing(true);
        receiver = new SyncResultReceiver(handler);
        receiver.setListener(this);
        // The start intent must carry a type extra; only sync_file selects id 789.
        String type = intent.getStringExtra("type");
        if(type.equals("sync_file"))
            notificationId= 789;
        else
            notificationId = 788;
        // Below Android O no foreground start is made, and the notify that follows posts the same
        // notification in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId,notificationBuilder.build());
        }
        notificationManager.notify(notificationId,notificationBuilder.build());
        // Progress and completion come back through syncListener, whose dismiss decides what
        // follows.
        LeadSyncManager.getInstance().syncAllLeads(syncListener, getApplicationContext(), true);
        // If the process is killed, the system does not restart the service by itself, so an
        // interrupted sync is not resumed.
        return START_NOT_STICKY;
    }

}
