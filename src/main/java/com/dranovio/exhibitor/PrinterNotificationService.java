/*
 * Background job that reminds the user to pair a purchased printer for the current show. It first
 * calls checkShowEnded, then acts only if the current show records a printer as purchased but not
 * paired. While the app is in the foreground it sends a local broadcast so a running screen can
 * react; otherwise it posts a system notification whose tap opens ScanToPairPrinterActivity with
 * its parent stack.
 */
package com.dranovio.exhibitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.dranovio.exhibitor.util.AppLogger;

public class PrinterNotificationService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {

        AppLogger.log("MOC", "PrinterNotificationService onHandleWork");

        ExhibitorApp app = ((ExhibitorApp) getApplication());
        app.checkShowEnded();
        if(ExhibitorApp.getCurrentShow().isPrinterPurchased() && !ExhibitorApp.getCurrentShow().isPrinterPaired()) {

            if (ExhibitorApp.isAppInForeground()) {
                Intent notificationIntent = new Intent("com.dranovio.exhibitor.NOTIFY_PRINTER_PAIR");
                ExhibitorApp.sendLocalBroadcast(notificationIntent);
            } else {
                NotificationManager notificationManager;
                String CHANNEL_ID = "NOTIFICATION_PRINTER_CHANNEL";
                CharSequence name = getString(R.string.printer_channel_name);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
                Notification notification;
                notificationBuilder.setSmallIcon(R.drawable.icon);
                notificationBuilder.setContentTitle("Printer Reminder").setContentText("Please pickup your Zebra printer at ESG Counter and Pair");

                Intent printerNavigationIntent = new Intent(this, ScanToPairPrinterActivity.class);
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                // The parent stack lets back navigation from the pairing screen return to its
                // declared parent activities instead of leaving the app.
                taskStackBuilder.addParentStack(ScanToPairPrinterActivity.class);
                taskStackBuilder.addNextIntent(printerNavigationIntent);


                // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions;
                // FLAG_UPDATE_CURRENT refreshes an existing intent with request code 0 instead of
                // keeping the old one.
                PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                notificationBuilder.setContentIntent(resultPendingIntent);

                // The notification dismisses itself when tapped.
                notificationBuilder.setAutoCancel(true);
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from Android O onward; registering the same channel id again
                // does not create a duplicate.
                if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = NotificationChannels.createChannel(CHANNEL_ID, name, importance);
                    notificationManager.createNotificationChannel(mChannel);

                }
                notification = notificationBuilder.build();
                // The fixed id 1 makes a later reminder replace the earlier one instead of adding
                // another.
                notificationManager.notify(1, notification);
            }

        }



    }

}
