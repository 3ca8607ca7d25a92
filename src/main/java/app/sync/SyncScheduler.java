/*
 * Runs the app's periodic background sync as a single scheduler whose loop lives on a pool thread.
 * start and forceStart launch a SyncTask when the network is available and no loop is marked
 * running; forceStart also sets pending so the next pass syncs at once. About once a second the
 * loop checks for a current show, the foreground and show availability, then runs either a forced
 * or an hourly series of push and update requests. The loop ends when stop clears running, or when
 * the app leaves the foreground, which cancels the task. resume starts a fresh task only after the
 * previous one was cancelled.
 */
package app.sync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dranovio.exhibitor.AppConstants;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.LeadDeviceProfile;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.OrderTracking_Detail;
import com.dranovio.exhibitor.models.OrderTracking_Master;
import com.dranovio.exhibitor.models.SentEmail;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.WebActions;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.FileUploader;

import java.util.List;

public class SyncScheduler {

    /**
     * Created eagerly; getInstance always returns this one object.
     */
    private static SyncScheduler instance = new SyncScheduler();
    private SyncTask task;

    boolean enabled = false;

    /**
     * Volatile because UI-thread calls write it while the loop thread reads it on every pass.
     */
    private volatile boolean running;

    /**
     * Set by forceStart and consumed by the next eligible loop pass.
     */
    private volatile boolean pending;
    /**
     * Starts at 0, so the first eligible pass without pending already exceeds the hour and runs
     * the regular sync.
     */
    private volatile long lastUpdateTime;

    private SyncScheduler() {
    }

    public static SyncScheduler getInstance() {
        return instance;
    }

    private void pushAppointments(Show show) {
        if (show != null) {
            // A new run starts only while the previous one is idle, so runs do not overlap.
            if (DynamicFieldsSyncTask.isIdle()) {
                new DynamicFieldsSyncTask(show).execute();
            }
        }
    }

    private void pushReceipts(Show currentShow) {
        // Receipts are pushed only when WebActionSyncTask.isSyncing() returns true; otherwise the
        // call only logs.
        if (currentShow != null && WebActionSyncTask.isSyncing()) {
            String showId = currentShow.getEventNumber() + "";
            new WebActionSyncTask(showId, currentShow.getReceiptNumber(), false).execute();
        } else
            AppLogger.info("WebAction", "From WebAction Settings**********" + "false");
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * With no network it only clears running, which also makes an active loop exit at its next
     * check.
     */
    public synchronized void start() {
        if (ExhibitorApp.isNetworkAvailable()) {
            if (!isRunning()) {
                running = true;
                task = new SyncTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            stop();
        }
    }

    /**
     * Requires the foreground as well; pending is set even if a loop is already running, which
     * then picks it up within about a second.
     */
    public synchronized void forceStart() {
        if (ExhibitorApp.isNetworkAvailable() && ExhibitorApp.isAppInForeground()) {
            pending = true;
            if (!isRunning()) {
                running = true;
                task = new SyncTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            stop();
        }
    }

    /**
     * Restarts only a task that ended through cancellation, since that exit leaves running true
     * and start would not relaunch.
     */
    public void resume() {
        if (task != null && task.isCancelled()) {
            running = true;
            task = new SyncTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public void stop() {
        // The loop sees this at its next while check, after at most the one-second sleep.
        running = false;
    }

    private class SyncTask extends AsyncTask {

        public SyncTask() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runSyncLoop((Void[]) params);
        }

        /**
         * Each pass checks the preconditions, syncs if due, leaves when the app is in the
         * background, and otherwise sleeps one second.
         */
        protected Void runSyncLoop(Void... unused) {
            // The flag is set by start() when it creates the task, and again when the background work begins.
            running = true;
            while (running) {
                Show currentShow = ExhibitorApp.getCurrentShow();

                // All three conditions must hold for any sync; otherwise the pass only checks the
                // foreground state and sleeps.
                if (currentShow != null && ExhibitorApp.isAppInForeground() && FileUploader.isShowAvailable(false, false)) {

                    long currentUpdateTime = System.currentTimeMillis();

                    // A forced pass runs the same updates as the hourly one except the device
                    // profile and sent-email sync.
                    if (pending) {
                        pending = false;

                        AppLogger.debug(getClass().getSimpleName(), "--- In forceUpdate -- Running webservice ");

                        pushReceipts(currentShow);

                        // All updates other than receipts depend on the per-event flag keyed by
                        // the event number as a string.
                        if (ExhibitorApp.getFlag("" + currentShow.getEventNumber())) {
                            updateSettings(currentShow);
                            updateDemographics(currentShow);
                            pushAppointments(currentShow);
                            updateMessages(currentShow);
                            updateAppointments(currentShow);
                            updateSurveyAndQualifiers(currentShow);
                            updateLeads(currentShow);
                            updateMaterials(currentShow);
                            updateOrders(currentShow);
                            updateFiles(currentShow);

                            if (ExhibitorApp.isDeviceTokenUpdated()) {
                                RequestDispatcher.getInstance().fetchToken(true, null);
                            }

                        }
                        // A forced run also resets the hourly timer, so the next regular sync
                        // comes an hour after it.
                        lastUpdateTime = System.currentTimeMillis();
                    } else if (currentUpdateTime - lastUpdateTime > 3600000L) {
                        // regular sync, at most once an hour

                        pushReceipts(currentShow);

                        if (ExhibitorApp.getFlag("" + currentShow.getEventNumber())) {
                            updateSettings(currentShow);
                            updateDemographics(currentShow);
                            pushAppointments(currentShow);
                            updateMessages(currentShow);
                            updateAppointments(currentShow);
                            updateSurveyAndQualifiers(currentShow);
                            updateLeads(currentShow);
                            updateMaterials(currentShow);
                            updateOrders(currentShow);
                            updateDeviceProfile(currentShow);
                            syncEmails(currentShow);
                            updateFiles(currentShow);

                            if (ExhibitorApp.isDeviceTokenUpdated()) {
                                RequestDispatcher.getInstance().fetchToken(true, null);
                            }
                        }

                        lastUpdateTime = System.currentTimeMillis();
                    }

                }

                // Leaving the foreground cancels the task and returns with running still true,
                // which is why resume, not start, restarts it.
                if (ExhibitorApp.isAppInForeground() == false) {
                    cancel(true);
                    return null;
                }

                try {
                    // An interruption is swallowed and the loop goes on to its next check.
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Bridges the raw AsyncTask callback to the typed overload.
            onPostExecute((Void) result);
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }

        private void syncEmails(Show currentShow) {
            if (currentShow != null) {
                List<SentEmail> toBeSynced = ManagedObjectContext.getInstance().getSentEmailsThatMatchesPredicate();
                // Sent content is synced only when matching emails exist and
                // SendContentTask.isSending() returns true.
                if (toBeSynced != null && toBeSynced.size() > 0) {
                    if (SendContentTask.isSending())
                        RequestDispatcher.getInstance().syncSentContent(currentShow, null);
                }
            }
        }

        private void updateAppointments(Show currentShow) {
            if (AppConstants.appointmentsSyncEnabled&&currentShow.isAppointmentsEnabled()) {
                AppLogger.debug(getClass().getSimpleName(), "--- In updateAppointments -- Running GetAppointmentsWebAction webservice ");
                new AppointmentsSync(currentShow).execute();
            }
        }

        private void updateMaterials(Show currentShow) {
            if (currentShow.getPressReleaseEnabled() == 1 || currentShow.getLiteratureEnabled() == 1 ||
                    currentShow.getVideoEnabled() == 1) {
                new ContentListSyncTask(currentShow).execute();
                new SendContentTask(currentShow).execute();
            }

        }

        private void updateDemographics(Show currentShow) {
            // Demographics are fetched only while the stored update time is zero; once
            // DemographicWebAction records a server time, later passes skip them.
            WebActions webActions = ManagedObjectContext.getInstance().findWebActionsByActionType("demographicList", currentShow);
            if (webActions != null) {
                long demographics_last_update_datetime = webActions.getLast_update_datetime();
                if (demographics_last_update_datetime == 0) {
                    DemographicWebAction demographicWebAction = new DemographicWebAction(currentShow);
                    demographicWebAction.execute();
                }
            }
        }

        private void updateDeviceProfile(Show currentShow) {
            if (currentShow != null) {
                LeadDeviceProfile profile = ManagedObjectContext.getInstance().findLeadDeviceProfileByShowID(currentShow);
                if (profile != null) {
                    // Uploads only a dirty profile with a non-empty label, and only while
                    // DeviceProfileWebAction.isBusy() returns true.
                    if (!TextUtils.isEmpty(profile.getDeviceLabel())&&profile.isDirty())
                        if(DeviceProfileWebAction.isBusy())
                            RequestDispatcher.getInstance().uploadSignature(currentShow,null,profile.getDeviceLabel(),profile.getExhibitorBadgeNumber(),profile.getEmail_id());
                }
            }
        }

        private void updateLeads(Show currentShow) {
            // Only when no lead sync is running is any leftover one cancelled and a fresh one
            // started.
            if (!LeadSyncManager.getInstance().isSyncing()) {
                LeadSyncManager.getInstance().cancel();
                LeadSyncManager.getInstance().start(null, false, false);
            }

            AppLogger.debug(getClass().getSimpleName(), "--- In updateLeads -- Running LeadSync webservice ");
        }

        private void updateMessages(Show currentShow) {
            AppLogger.debug(getClass().getSimpleName(), "--- In updateMessages -- Running GetMessagesWebAction webservice ");
            MessagesListAction associateListAction = new MessagesListAction();
            associateListAction.execute();
        }

        private void updateOrders(Show currentShow) {
            if (currentShow.isOrderTrackingEnabled()) {
                // An upload runs only when some order master or detail row is still marked dirty.
                if (OrderTracking_Master.getAllOrdersMatchesPredicate("dirty=1").size() > 0
                        || OrderTracking_Detail.getAllOrdersDetailsMatchesPredicate("dirty=1").size() > 0) {
                    AppLogger.debug(getClass().getSimpleName(), "--- In updateOrders -- Running OrderTrackingWebAction webservice ");
                    UpdateOrdersRequest updateOrders = new UpdateOrdersRequest(currentShow);
                    updateOrders.execute();
                }
            }

        }

        private void updateSettings(Show currentShow) {
            new ShowInfoWebAction(currentShow).execute();
        }

        private void updateSurveyAndQualifiers(Show currentShow) {
            AppLogger.debug(getClass().getSimpleName(), "--- In updateSurveyAndQualifiers -- Running UpdateQualifiersWebAction webservice ");
            new QualifiersSync(currentShow).execute();
            new SurveysSync(currentShow).execute();
        }

        private void updateFiles(Show currentShow) {
            if (currentShow != null) {
                // Runs on the serial executor, so these checks queue behind other serial tasks
                // instead of running in parallel.
                new UpdateCheckWebAction().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
            }
        }

    }
}
