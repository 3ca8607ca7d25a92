/*
 * Sends the current show's leads to the server through RequestDispatcher, in one of two modes. The
 * incremental mode (start, then syncLeads) sends every lead that needs syncing at once. It counts
 * the responses under the shared lock until they reach totalCount, then saves error states, stops
 * the performance trace, broadcasts and clears syncing. The full mode (syncAllLeads) walks all
 * leads of the show one request at a time. Each response callback calls syncLeadAt for the next
 * step, reports progress to a SyncView and collects failures in failedLeads for an optional retry
 * pass. Both modes use the singleton's lock and the static done flag, which is false during a run
 * and set true when a run completes.
 */
package app.sync;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import analytics.TraceAttributesKt;
import analytics.Traces;
import com.dranovio.exhibitor.AppConstants;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.FileSyncService;
import com.dranovio.exhibitor.R;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.SurveyAnswer;
import com.dranovio.exhibitor.models.SurveyQuestion;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.AppUtils;
import com.dranovio.exhibitor.util.PermissionUtils;
import com.google.firebase.perf.metrics.Trace;

import json.JsonMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class LeadSyncManager implements RequestDispatcher.Callback {

    /**
     * When true, the full sync skips the retry offer after the first pass and skips the failure
     * dialog after a retry pass; the completion paths that dismiss the view reset it to false.
     */
    public boolean retryDisabled;
    /**
     * Lead Sync Manager instance reference
     */
    private static final LeadSyncManager instance = new LeadSyncManager();
    private static final String TAG = LeadSyncManager.class.getSimpleName();
    /**
     * Number of responses the incremental run waits for; the value from countPendingLeads is
     * replaced by the number of lead requests actually sent.
     */
    private int totalCount;
    private volatile int responseCount;
    /**
     * True while an incremental run is in flight; syncLeads waits for it to clear, and finishSync
     * clears it.
     */
    private volatile boolean syncing;
    /**
     * Leads of the current run that needed sync and had never synced; any still listed when the
     * run ends are marked with a sync error.
     */
    private ArrayList unsyncedLeads = new ArrayList();
    private SyncListener listener;
    /**
     * Checked before each full sync step; when true the walk stops with an alert. syncAllLeads
     * resets it to false.
     */
    public boolean noCharger;
    private SyncView view;
    /**
     * Guards responseCount and the full sync state, so callbacks arriving on different threads are
     * handled one at a time.
     */
    private final Object lock = new Object();

    /**
     * Set from showAuthNotifications at the start of each run and cleared after the first 401
     * broadcast, so at most one auth failure notice goes out per run.
     */
    private volatile boolean authFailed; //flag to check if notification was sent already
    /**
     * Leads still to visit in the first full sync pass, polled one per step.
     */
    static ConcurrentLinkedQueue pendingLeads;
    /**
     * Leads whose full sync request failed in a qualifying way; polled one per step in the retry
     * pass.
     */
    static ConcurrentLinkedQueue failedLeads;
    /**
     * Set by the retry callbacks when a retried request fails; decides whether the end of a retry
     * pass shows the failure dialog.
     */
    boolean syncFailed = false;
    /**
     * Step count of the current full sync pass: first all leads of the show, then the number of
     * failed leads.
     */
    int failedCount;
    private static boolean done;
    private Trace trace;

    /**
     * Counts valid leads of the current show that need sync or report an orders sync status;
     * returns 0 when no show is selected.
     */
    public static int countPendingLeads() {
        int count = 0;
        if (ExhibitorApp.getCurrentShow() == null) {
            return 0;
        }
        List<Lead> leads = ManagedObjectContext.getInstance().findValidLeadsForShow(ExhibitorApp.getCurrentShow());

        for (Lead lead : leads) {
            if (lead.needsToSync() || lead.isOrdersSyncStatus()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The first trace is started with the singleton. finishSync stops the current trace and the
     * next run starts a new one.
     */
    private LeadSyncManager() {
        trace = Traces.startLeadSyncTrace();
    }

    /**
     * Handles responses for leads that had never synced. On success with a response map, it finds
     * the lead by the lead_id sent in the request's contact_info, not by the returned badge_id. It
     * then applies the result and sends the lead again.
     */
    @Override
    public void onResult(boolean success, Object result, Object response, Map request) {
        // Counted under the lock.
        synchronized (lock) {
            responseCount++;
            AppLogger.debug("LeadSync", "*********" + success);
            if (success && result != null) {
                JsonMap resultMap = (JsonMap) result;
                AppLogger.debug("LeadSync", "*********" + resultMap);
                JsonMap responseMap = (JsonMap) resultMap.get("response");
                if (responseMap != null) {
                    // The response is keyed by the show's event number as a decimal string, e.g.
                    // event 1234 is looked up under "1234".
                    JsonMap page = (JsonMap) responseMap.get("" + ExhibitorApp.getCurrentShow().getEventNumber());
                    if (listener != null) {
                        listener.onLeadSynced();
                    }
                    // A missing page or contact_info gives an empty map, so the logged names are
                    // null rather than throwing.
                    JsonMap contactInfo = page != null && page.get("contact_info") != null ? (JsonMap) page.get("contact_info") : new JsonMap();
                    String leadID = (String) contactInfo.get("badge_id");
                    String firstName = (String) contactInfo.get("first_name");
                    String lastName = (String) contactInfo.get("last_name");
                    AppLogger.info(TAG, "--In LeadSync: fname,lname: " + firstName + " " + lastName);
                    Map requestMap = (Map) request.get("request");
                    Map contactInfoRequest = (Map) requestMap.get("contact_info");
                    Long searchId = (Long) contactInfoRequest.get("lead_id");
                    ManagedObjectContext moc = ManagedObjectContext.getInstance();
                    Lead lead = moc.findLeadByID(searchId);
                    if (lead != null) {
                        applySyncResult(lead);
                        // This resend passes no callback, so its reply is not counted in
                        // responseCount.
                        RequestDispatcher.getInstance().syncLead(lead, null, false);
                    }
                }
            } else if (result != null) {
                // Failed responses with a result store the time and error text for display
                // elsewhere.
                AppUtils.saveLastSyncDate(System.currentTimeMillis());
                AppUtils.saveLastSyncError(result.toString());
                // The response code arrives as a string, so a 401 matches only the text "401".
                if (authFailed && "401".equals(response)) {
                    authFailed = false;
                    Intent intent = new Intent("com.dranovio.exhibitor.NOTIFY_AUTH_FAILURE");
                    intent.putExtra("PageType", LeadSyncManager.class.getSimpleName());
                    intent.putExtra("message", result.toString());
                    ExhibitorApp.sendLocalBroadcast(intent);
                }
                AppLogger.error(TAG, "There was an error from the webservice: " + result.toString());
            }


            AppUtils.saveLastSyncDate(System.currentTimeMillis());

            // Ends the run when responses reach totalCount, the lead requests sent.
            if (responseCount == totalCount) {
                // Unsynced leads get their error state saved before finishSync notifies the
                // listener and broadcasts completion.
                saveUnsyncedLeads();
                finishSync();
                setDone(true);
            }
        }
    }

    /**
     * Ends an incremental run. It is used by the last counted response, by cancel and by an empty
     * run. It stops the trace with a success status and clears it, so the next syncLeads starts a
     * new one. syncing is cleared last, which releases a waiting syncLeads.
     */
    private void finishSync() {
        if (listener != null)
            listener.onComplete();
        if (this.trace != null) {
            TraceAttributesKt.stopWithStatus(this.trace, Traces.StatusCode.getCodeSuccess());
            this.trace = null;
        }
        ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.LEADS_SYNCED"));
        syncing = false;
    }

    /**
     * Leads still listed at the end of the run are marked with a sync error and dirty, then
     * written in one save.
     */
    private void saveUnsyncedLeads() {
        for (Lead lead : (ArrayList<Lead>) unsyncedLeads) {
            lead.handleSyncError();
            lead.setRecordDirty(true);
        }

        ManagedObjectContext.getInstance().save();
    }

    /**
     * gets a static instance of the Lead Sync Manager
     */
    public static LeadSyncManager getInstance() {
        return instance;
    }

    /**
     * Cancels syncing
     */
    public synchronized void cancel() {

        // Does nothing when no run is active; otherwise it resets the dispatcher and reports
        // completion through finishSync.
        if (syncing) {
            RequestDispatcher.getInstance().reset();

            finishSync();
        }

    }

    /**
     * Finds duplicate id's on leads
     *
     * @param l original lead
     * @return duplicate lead if the lead has any duplicate id's
     */
    public Lead findDuplicate(Lead l) {
        for (Lead dup : (ArrayList<Lead>) unsyncedLeads) {
            if ((!TextUtils.isEmpty(dup.getBadgeNumber()) && !TextUtils.isEmpty(l.getBadgeNumber()) && dup.getBadgeNumber().equals(l.getBadgeNumber()))
                    || (!TextUtils.isEmpty(dup.getEmailAddress()) && !TextUtils.isEmpty(l.getEmailAddress())
                    && dup.getEmailAddress().equals(l.getEmailAddress()))) {
                return dup;
            }
        }
        return null;
    }

    /**
     * Applys sync result to lead instance
     */
    private void applySyncResult(Lead l) {

        // A lead whose ID is 0 is marked deleted instead of getting the success handling.
        if (l.getID() == 0) {
            l.setDeleted(true);
        } else {
            l.handleSyncSuccess();
            l.setRecordDirty(true);
            // Removing the matched entry from unsyncedLeads keeps saveUnsyncedLeads from marking
            // it as a sync error at the end of the run.
            Lead dup = findDuplicate(l);
            //if show doesn't exist, set it to the current show
            if (dup != null) {
                l.setShow((dup.getShow() != null) ? dup.getShow() : (ExhibitorApp.getCurrentShow()));
                unsyncedLeads.remove(dup);
            }
        }

        // Checks every survey question and only ever sets the flag to true; a lead with no answers
        // keeps whatever value it had.
        for (SurveyQuestion question : ManagedObjectContext.getInstance().getAllSurveyQuestions()) {
            List<SurveyAnswer> answers = ManagedObjectContext.getInstance().findSurveyAnswersForLead(l, question);
            if (answers.size() > 0) {
                l.setHasSurveyAnswers(true);
            }
        }

        l.setNeedsTobeBackedUp(true);
        ManagedObjectContext.getInstance().save();
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Starts the syncing process
     *
     * @param listener callback for lead sync
     * @param force    forces refresh
     */
    public synchronized void start(SyncListener listener, boolean force, boolean showAuthNotifications) {
        // Without storage permission it broadcasts the permission request and the finished signal
        // instead of syncing; the listener is not called.
        if (PermissionUtils.isStoragePermissionNotNeeded() || PermissionUtils.hasPermission(ExhibitorApp.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            syncLeads(listener, force, showAuthNotifications);
        } else {
            ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.APPLICATION_STORAGE_PERMISSION_NEEDED"));
            ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING"));
        }
    }

    /**
     * Syncs leads
     *
     * @param listener callback for lead sync
     * @param force    forces refresh
     */
    private void syncLeads(SyncListener listener, boolean force, boolean showAuthNotifications) {
        ManagedObjectContext moc = ManagedObjectContext.getInstance();
        Show show = ExhibitorApp.getCurrentShow();
        // Each run re-arms the one-time auth failure notice according to the caller's choice.
        authFailed = showAuthNotifications;
        setDone(false);

        // Waits, polling every 10 ms, until a previous run clears syncing through finishSync; an
        // interrupt is logged and the wait goes on.
        while (syncing) {
            try {
                Thread.yield();
                Thread.sleep(10);
            } catch (InterruptedException e) {
                AppLogger.error(TAG, "There was a problem thread sleeping");
                // continue on
            }
        }
        syncing = true;
        // Restarts the trace that the previous finishSync stopped and cleared.
        if (trace == null) {
            trace = Traces.startLeadSyncTrace();
        }

        this.listener = listener;
        totalCount = countPendingLeads();
        responseCount = 0;
        List<Lead> invalidLeads = moc.findInvalidLeadsForShow(show);

        // Nothing pending and no invalid leads means no requests go out, so the run completes at
        // once.
        if (totalCount == 0 && invalidLeads.size() == 0) {
            syncing = false;
            finishSync();
            return;
        }
        List<Lead> syncedLeads = new ArrayList<Lead>();
        unsyncedLeads.clear();
        boolean updated = false;
        // Splits leads that need sync: never-synced ones use this manager's onResult, previously
        // synced ones use the inline callback below. The show is flagged for a count update once.
        for (Lead lead : moc.findLeadsForShow(show)) {
            if (lead.needsToSync()) {
                if (!lead.hasSyncedBefore()) {
                    unsyncedLeads.add(lead);
                } else {
                    syncedLeads.add(lead);
                }
                if (!updated) {
                    show.setShouldUpdateCount(true);
                    show.setRecordDirty(true);
                    updated = true;
                }
            }
        }
        //write changes to disk
        moc.save();

        // One response comes back per lead request sent below; the run ends at that count.
        totalCount = syncedLeads.size() + unsyncedLeads.size();
        // E.g. 2 new leads and 3 previously synced give totalCount 5 and leadsSent true. With 0,
        // only the survey answer callback can end the run.
        final boolean leadsSent = totalCount > 0;
        // Iterates a snapshot because applySyncResult can remove entries from unsyncedLeads while
        // requests are still being sent.
        for (Lead l : new CopyOnWriteArrayList<Lead>(unsyncedLeads)) {
            RequestDispatcher.getInstance().syncLead(l, this, force);
        }
        for (final Lead l : new CopyOnWriteArrayList<Lead>(syncedLeads)) {
            // Counts each response like onResult, but applies the result to the captured lead
            // without looking it up. It does not store the last sync error.
            RequestDispatcher.getInstance().syncLead(l, new RequestDispatcher.Callback() {
                @Override
                public void onResult(boolean success, Object result, Object response, Map request) {
                    synchronized (lock) {
                        responseCount++;
                        if (success) {
                            if (LeadSyncManager.this.listener != null) {
                                LeadSyncManager.this.listener.onLeadSynced();
                            }
                            applySyncResult(l);
                        } else if (result != null) {
                            AppLogger.error(TAG, "There was an error from the webservice: " + result.toString());
                        }
                        if (authFailed && result != null && "401".equals(response)) {
                            authFailed = false;
                            Intent intent = new Intent("com.dranovio.exhibitor.NOTIFY_AUTH_FAILURE");
                            intent.putExtra("PageType", LeadSyncManager.class.getSimpleName());
                            intent.putExtra("message", result.toString());
                            ExhibitorApp.sendLocalBroadcast(intent);
                        }
                        if (responseCount == totalCount) {
                            saveUnsyncedLeads();
                            finishSync();
                            setDone(true);
                        }
                    }


                }
            }, false);
        }

        // The survey answer response ends the run only when no lead request was sent.
        RequestDispatcher.getInstance().syncSurveyAnswers(new RequestDispatcher.Callback() {
            @Override
            public void onResult(boolean success, Object result, Object response, Map request) {
                // Covers the case where only invalid leads existed, so no lead response will reach
                // totalCount.
                if (!leadsSent) {
                    finishSync();
                    setDone(true);
                }
            }
        }, show, false);

        // The syncing broadcast goes out only when at least one lead request was sent.
        if (syncedLeads.size() > 0 || unsyncedLeads.size() > 0) {
            ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.LEADS_SYNCING"));
        }

        List<Lead> signatures = ManagedObjectContext.getInstance().findLeadsForSignUploadShow(show);

        // Signature uploads start separately from lead requests and do not affect the response
        // count.
        if (signatures.size() > 0) {
            FileSyncService.startActionUploadSigns(ExhibitorApp.getContext());
        }

    }

    public static void setDone(boolean done) {
        LeadSyncManager.done = done;
    }

    /**
     * lead sync callback
     */
    public interface SyncListener {
        /**
         * Lead sync callback
         */
        void onComplete();

        /**
         * called whenever a lead has been synced
         */
        void onLeadSynced();
    }

    /**
     * Receives progress and end states from the full sync walk in syncLeadAt.
     */
    public interface SyncView {
        void updateProgress(int value, int max);

        void dismiss();

        void showFailure();

        void showProgress();
    }

    /**
     * The lead whose full sync request is in flight; callbacks record this lead on failure, which
     * relies on one request at a time.
     */
    Lead currentLead;
    Context context;
    /**
     * Index of the current step in the active full sync pass.
     */
    int attempt = 0;
    /**
     * Failures in the current retry pass, shown in the final dialog and reset when a retry starts.
     */
    private int retryFailedCount;

    /**
     * Resets the full sync state, queues every lead of the show and runs step 0. E.g. 4 leads run
     * steps 0 to 3, and syncLeadAt(…, 4, 4) ends the first pass.
     */
    public synchronized void syncAllLeads(SyncView view, Context context, boolean disableRetry) {
        Show show = ExhibitorApp.getCurrentShow();
        failedLeads = new ConcurrentLinkedQueue();
        setDone(false);

        this.context = context;
        pendingLeads = null;
        this.retryDisabled = disableRetry;

        pendingLeads = ManagedObjectContext.getInstance().findAllLeadsForShow(show);

        attempt = 0;
        this.view = view;
        noCharger = false;
        syncFailed = false;
        failedCount = pendingLeads.size();
        syncLeadAt(syncCallback, attempt, failedCount, false);
    }

    /**
     * Queues the lead for retry only on a failure with no response code or with the not-found or
     * unknown code; other failure codes are not retried. It then advances to the next step.
     */
    RequestDispatcher.Callback syncCallback = new RequestDispatcher.Callback() {
        @Override
        public void onResult(boolean success, Object result, Object response, Map request) {
            synchronized (lock) {
                if (!success) {
                    if (response != null) {
                        String responseCode = (String) response;
                        if (responseCode.equals(AppConstants.RESPONSE_CODE_NOT_FOUND) ||
                                responseCode.equals(AppConstants.RESPONSE_CODE_UNKNOWN)) {
                            failedLeads.add(currentLead);
                        }
                    } else {
                        failedLeads.add(currentLead);
                    }
                }
                syncLeadAt(syncCallback, ++attempt, failedCount, false);
            }
        }
    };

    /**
     * Handles the first request for a never-synced or invalid-id lead. After recording a
     * qualifying failure, it sends the same lead again with the flag true and syncCallback, which
     * advances the walk.
     */
    RequestDispatcher.Callback newLeadCallback = new RequestDispatcher.Callback() {
        @Override
        public void onResult(boolean success, Object result, Object response, Map request) {
            synchronized (lock) {
                if (!success) {
                    if (response != null) {
                        String responseCode = (String) response;
                        if (responseCode.equals(AppConstants.RESPONSE_CODE_NOT_FOUND) ||
                                responseCode.equals(AppConstants.RESPONSE_CODE_UNKNOWN)) {
                            failedLeads.add(currentLead);
                        }
                    } else {
                        failedLeads.add(currentLead);
                    }
                }
                RequestDispatcher.getInstance().syncLead(currentLead, syncCallback, true);
            }
        }
    };

    /**
     * In the retry pass, any failure counts toward retryFailedCount; it then advances to the next
     * failed lead.
     */
    RequestDispatcher.Callback retryCallback = new RequestDispatcher.Callback() {
        @Override
        public void onResult(boolean success, Object result, Object response, Map request) {
            synchronized (lock) {
                if (!success) {
                    syncFailed = true;
                    retryFailedCount++;
                }
                syncLeadAt(retryCallback, ++attempt, failedCount, true);
            }
        }
    };

    /**
     * Handles the first retry request for a never-synced or invalid-id lead. A failure counts and
     * advances; a success sends the lead again with retryCallback, which advances.
     */
    RequestDispatcher.Callback retryFailCallback = new RequestDispatcher.Callback() {
        @Override
        public void onResult(boolean success, Object result, Object response, Map request) {
            synchronized (lock) {
                if (!success) {
                    syncFailed = true;
                    retryFailedCount++;

                    syncLeadAt(retryCallback, ++attempt, failedCount, true);
                } else {
                    RequestDispatcher.getInstance().syncLead(currentLead, retryCallback, true);
                }
            }
        }
    };

    /**
     * Runs one step of a full sync pass. allowDuplicates false takes the next lead from
     * pendingLeads (first pass); true takes it from failedLeads (retry pass). Progress shows i + 1
     * of max. Never-synced and invalid-id leads go through the two-request callbacks.
     */
    private void syncLeadAt(RequestDispatcher.Callback callback, int i, int max, boolean allowDuplicates) {
        if (i < max) {

            if (!noCharger) {
                if (!allowDuplicates) {
                    currentLead = (Lead) pendingLeads.poll();
                    view.updateProgress(i + 1, max);
                    if (currentLead.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_NeverSynced ||
                            currentLead.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_InvalidId) {
                        RequestDispatcher.getInstance().syncLead(currentLead, newLeadCallback, false);
                    } else {
                        RequestDispatcher.getInstance().syncLead(currentLead, callback, true);
                    }

                } else {
                    currentLead = (Lead) failedLeads.poll();
                    view.updateProgress(i + 1, max);
                    if (currentLead.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_NeverSynced ||
                            currentLead.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_InvalidId) {
                        RequestDispatcher.getInstance().syncLead(currentLead, retryFailCallback, false);
                    } else {
                        RequestDispatcher.getInstance().syncLead(currentLead, callback, true);
                    }

                }
            } else {
                // No request is sent here, so no callback calls syncLeadAt again and the walk
                // stops at this step.
                view.showFailure();
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.all_lead_sync_alert_title))
                        .setMessage(context.getString(R.string.all_lead_sync_failed__no_charger_msg))
                        .setNeutralButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                view.dismiss();
                            }
                        })
                        .show();
            }

        }
        // End of a pass, reached when a callback advances attempt to max or when max is 0.
        if (i == max) {
            if (allowDuplicates) {
                // The retry pass shows its failure dialog only if a retried request failed and
                // retry is not disabled; otherwise it closes quietly.
                if (syncFailed && !retryDisabled) {
                    view.showFailure();
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.all_lead_sync_alert_title))
                            .setMessage(retryFailedCount + (retryFailedCount == 1 ? " Lead was" : " Leads were ") +
                                    " failed to sync. Please check your network connection and Try again later")
                            .setNeutralButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    view.dismiss();
                                }
                            })
                            .show();

                } else {
                    retryDisabled = false;
                    view.showProgress();
                    view.dismiss();
                }
                setDone(true);
                // The retry pass returns here, so the pendingLeads reset below runs only after a
                // first pass.
                return;
            } else {
                // After the first pass it closes when retry is disabled or nothing failed;
                // otherwise it offers to retry the failed leads.
                if (retryDisabled || failedLeads == null || failedLeads.size() <= 0) {
                    retryDisabled = false;
                    view.showProgress();
                    view.dismiss();
                } else {
                    view.showProgress();
                    // The failed count becomes the step count of the retry pass, e.g. 2 failures
                    // run retry steps 0 and 1 and end at i equal to 2.
                    failedCount = failedLeads.size();

                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.all_lead_sync_alert_title))
                            .setMessage(failedCount + (failedCount == 1 ? " Lead was" : " Leads were ") + " failed to sync.")
                            .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    view.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.all_lead_sync_alert_try_again_btn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // A new retry pass starts its step index and failure count
                                    // from zero before taking the first failed lead.
                                    attempt = 0;
                                    retryFailedCount = 0;
                                    syncLeadAt(retryCallback, attempt, failedCount, true);
                                }
                            })
                            .show();

                }
                setDone(true);
            }

            pendingLeads = null;
        }
    }
}
