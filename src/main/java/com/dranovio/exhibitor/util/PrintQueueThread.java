/*
 * Prints leads one at a time on a single background thread. submit wraps a lead, its result
 * receiver and its progress monitor in a PrintJob and adds it to a static queue. run checks that
 * queue every three seconds and runs each job to completion before it takes the next. A job
 * broadcasts a start notice, a success notice and a timeout notice, and keeps retrying with longer
 * waits until it prints or the shared cancelled flag or an interrupt stops it. The constructor
 * creates the queue, so a PrintQueueThread must be built before submit or enqueue is called.
 */
package com.dranovio.exhibitor.util;

import android.content.Intent;

import com.dranovio.exhibitor.AppConstants;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.Lead;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.printer.PrinterLanguage;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Background thread that polls the job queue and runs queued print jobs one at a time.
 */
public class PrintQueueThread extends Thread {

    /**
     * Shared by every thread. Each constructor call replaces it with a new empty queue, which
     * drops any jobs queued before.
     */
    static ConcurrentLinkedQueue jobQueue;
    static Boolean running = true;
    static long lastLeadId;
    static int statusCode;
    /**
     * Written by the caller's thread and read by the worker, hence volatile. cancelAll sets it and
     * submit clears it, so a job that is waiting between retries when a new submit arrives carries
     * on retrying.
     */
    static volatile Boolean cancelled;

    public static void enqueue(PrintJob job, Lead lead) {
        jobQueue.add(job);
    }

    /**
     * Clears any earlier cancel before queueing, so the new job is not skipped at its first check.
     */
    public static void submit(Lead lead, SyncResultReceiver resultReceiver, ProgressMonitor progressMonitor) {
        cancelled = false;
        PrintJob job = new PrintJob(lead, resultReceiver, progressMonitor);
        enqueue(job, lead);
    }

    /**
     * A running job is not interrupted: it stops at its next check of the flag, while queued jobs
     * are discarded at once. Does nothing if no worker has been built yet.
     */
    public static void cancelAll() {
        if (jobQueue != null) {
            cancelled = true;
            jobQueue.clear();
        }
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    /**
     * Picks the wait from the attempt number. Attempts 1 to 4 wait 15 s, 5 to 9 wait 60000 ms, and
     * 10 onward wait five minutes. The label is broadcast before the sleep, and the sleep blocks
     * the whole queue.
     */
    public static void pauseBeforeRetry(int attempt) {

        try {

            String label;
            int millis;
            if (attempt <= 4) {
                label = "" + 15 + " sec";
                millis = 15000;
            } else if (attempt > 4 && attempt <= 9) {
                label = "" + 1 + " min";
                millis = 1000 * 60 * 1;
            } else {
                label = "5 min";
                millis = 1000 * 60 * 5;
            }

            Intent intent = new Intent("com.dranovio.exhibitor.NOTIFY_PRINTER_TIMEOUT");
            intent.putExtra(AppConstants.EXTRA_TIMEOUT_LABEL, label);
            ExhibitorApp.sendLocalBroadcast(intent);
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Stopped while waiting: the interrupt is kept so that the job and the thread end.
            Thread.currentThread().interrupt();
        }
    }

    public PrintQueueThread() {
        jobQueue = new ConcurrentLinkedQueue<PrintJob>();
    }

    @Override
    public void run() {
        super.run();

        // The three-second sleep below keeps this loop from spinning while the queue is empty.
        while (!isInterrupted()) {

            if (jobQueue.size() > 0) {
                PrintJob job = (PrintJob) jobQueue.poll();
                if (job != null) {
                    // Blocks until the job prints or is cancelled, so later jobs wait behind a
                    // failing one.
                    job.run();
                }
            }

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // The exception clears the interrupt flag, so the thread must return here rather
                // than rely on the loop test.
                return;
            }
        }
    }

    public static class PrintJob implements Runnable {

        public Lead lead;
        ProgressMonitor monitor;
        SyncResultReceiver callback;
        /**
         * Starts at 1, so the first failure waits as attempt 1.
         */
        int attempts = 1;
        /**
         * Once set, this stays true across retries, so every failure restores the never-printed
         * status rather than marking the lead for a reprint.
         */
        boolean wasNeverPrinted;

        public PrintJob(Lead lead, SyncResultReceiver resultReceiver, ProgressMonitor progressMonitor) {
            this.lead = lead;
            callback = resultReceiver;
            monitor = progressMonitor;
        }

        @Override
        public void run() {
            // Retry until the lead prints or the queue is cancelled.
            while (true) {

                try {
                    lastLeadId = lead.getID();
                    // Checked before each try, so a cancel or an interrupt during the retry wait
                    // ends the job before the next print.
                    if (isCancelled() || Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    statusCode = AppConstants.PRINT_STATUS_PRINTING;
                    Intent intent1 = new Intent("com.dranovio.exhibitor.NOTIFY_PRINT_INITIATED");
                    ExhibitorApp.sendLocalBroadcast(intent1);
                    if (lead.getPrintStatus() == Lead.PrintStatus.PrintStatus_LeadNeverPrinted) {
                        wasNeverPrinted = true;
                    }
                    // The never-printed check must run first, because this line overwrites the
                    // status that the check reads.
                    lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadPrinting);
                    PrinterUtils.printLead(PrinterLanguage.CPCL,
                            lead, callback, monitor);
                    Intent intent = new Intent("com.dranovio.exhibitor.NOTIFY_PRINT_SUCCESSFUL");
                    ExhibitorApp.sendLocalBroadcast(intent);
                    lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadPrinted);
                    // Any exception from printLead skips this line. The catch then reverts the
                    // status, reports the failure and waits.
                    break;

                } catch (Exception e) {
                    if (wasNeverPrinted) {
                        lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadNeverPrinted);
                    } else {
                        lead.setPrintStatus(Lead.PrintStatus.PrintStatus_LeadNeedsToPrint);
                    }

                    statusCode = AppConstants.PRINT_STATUS_FAILED;
                    PrinterUtils.sendStatus(callback, "Couldn't reach printer", AppConstants.PRINT_STATUS_FAILED);

                    PrintQueueThread.pauseBeforeRetry(attempts);
                    attempts++;
                    continue;
                }
            }
        }
    }
}
