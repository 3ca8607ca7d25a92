/*
 * Fetches the per-show web action settings from the mobile web app config servlet and stores each
 * returned action name in the local database, keyed by show and account. The constructor builds
 * the request from the last stored update time, so each run sends the time that the previous
 * response saved. onSuccess, onNoContent and onError are the three completion paths, and each
 * resets the shared static syncing flag that the constructor cleared. onSuccess saves the settings
 * and sets the show's flag, or on a foreground 401 broadcasts an auth failure; onNoContent
 * schedules the next web service call instead.
 */
package app.sync;

import android.content.Intent;

import analytics.Traces;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.TimeUtils;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.WebActions;
import com.google.firebase.perf.metrics.Trace;
import json.JsonMap;

/**
 * Each instance keeps the show, account and background mode it was built with. The background mode
 * also sets the inherited pendingRetry field, and it changes the timing and the error reporting in
 * the callbacks.
 */
public class WebActionSyncTask extends CallbackWebActionRequest {

    /**
     * Shared by every instance. It starts true, each constructor call sets it to false, and the
     * end of each completion path sets it back to true, so it reads false while a task built here
     * has not yet finished. Building a second task clears it again, even if the first task has
     * already finished.
     */
    private static boolean syncing = true;
    /**
     * Starts as the constructor argument, but onSuccess replaces it with a non-null show_id from
     * the response, so the saved rows and the flag use the server's id from then on.
     */
    String showId;
    String accountId;
    /**
     * True for background runs. It adds empty tracking and company parameters, uses a fixed
     * ten-minute delay on no content, and suppresses the auth failure broadcasts on a 401.
     */
    boolean background;

    public WebActionSyncTask(final String showId, final String accountId, boolean background) {
        super();
        this.showId = showId;
        this.accountId = accountId;
        this.background = background;
        // The inherited retry flag copies the background mode, and the parameter branch below
        // tests this flag rather than background; the two hold the same value at construction.
        this.pendingRetry = background;
        this.initWithShowId(this.showId);
        this.setPath("/mobileWebApp/servlet/mobileWebAppConfigServlet");
        this.setAction("getWebActionSettings");
        // Reads the time saved under the getWebActionSettings row for this show and account and
        // sends it below as last_updated_datetime; onSuccess writes the new value from the server
        // into the same row.
        long lastUpdatedDatetime = ManagedObjectContext.getInstance().findWebActionServletNameLastUpdateTime("getWebActionSettings", showId, accountId);
        // Clears the shared flag as soon as a task is built, before any callback runs. The flag is
        // static, so this affects every caller of isSyncing.
        this.setSyncing(false);
        getQueryParams().put("app_name", "cl");
        // Background requests send these two keys with empty values; foreground requests omit
        // them.
        if (pendingRetry) {
            this.params.put("device_tracking_number", "");
            this.params.put("company_id", "");
        }
        // The stored time goes into params with the optional keys, while app_name goes into the
        // query params.
        this.params.put("last_updated_datetime", lastUpdatedDatetime);

    }

    /**
     * Returns the shared static flag; see the field for when it is true.
     */
    public static boolean isSyncing() {
        return syncing;
    }

    /**
     * Static setter, although the constructor and the callbacks call it through the instance.
     */
    public static void setSyncing(boolean syncing) {
        WebActionSyncTask.syncing = syncing;
    }

    /**
     * Schedules the next web service call instead of saving anything, then sets syncing back to
     * true. Foreground runs wait the current show's cool-down time, counted in minutes: a
     * cool-down of 5 gives 5 * 60000 = 300000 ms, so the next call is five minutes from now.
     * Background runs always wait 600000 ms.
     */
    @Override
    public void onNoContent() {
        long nextSyncTime;
        // Current time in milliseconds from the TimeUtils calendar; the delay is added to this
        // value.
        long nowTime = TimeUtils.getCalendar().getTime().getTime();
        if (!background) {
            // Needs a current show, because ExhibitorApp.getCurrentShow() is used here without a
            // null check.
            nextSyncTime = ExhibitorApp.getCurrentShow().getCoolDownTime() * 60000;
        } else {
            // ten minutes in milliseconds
            nextSyncTime = 600000L;
        }
        // Stored on ExhibitorApp as an absolute time: now plus the chosen delay.
        ExhibitorApp.setCallWebserviceTime(nowTime + nextSyncTime);
        setSyncing(true);
    }

    /**
     * Runs the base error handling first, then sets syncing back to true; unlike onNoContent, it
     * sets no next call time.
     */
    @Override
    public void onError() {
        super.onError();
        setSyncing(true);
    }

    /**
     * Expects a response body that is a JsonMap with the settings under the response key; a body
     * of another type fails the cast. The trace started here is logged with one of three statuses:
     * success, response-success-false, or data error for a null body.
     */
    @Override
    public void onSuccess(Object responseBody) {
        Trace tObj = Traces.startClassResponseTrace(getClass());
        Traces.StatusCode traceStatus;
        // The base handling runs before anything is read; the succeeded, errorMessage and
        // errorCode fields used below are inherited.
        super.onSuccess(responseBody);
        JsonMap jsonMap = (JsonMap) responseBody;
        if (jsonMap != null) {
            final ManagedObjectContext managedObjectContext = ManagedObjectContext.getInstance();
            JsonMap requestObject = (JsonMap) jsonMap.get("response");
            // Both the key check and the null check keep the current showId when the server sends
            // no id or an explicit null.
            if (jsonMap.containsKey("show_id")) {
                if (jsonMap.get("show_id") != null) {
                    showId = (String) jsonMap.get("show_id");
                }
            }
            String message;
            WebActions webActions;
            // The update time is saved whenever the response map carries it, even when succeeded
            // is false, so the next constructor sends this value.
            if (requestObject != null && requestObject.containsKey("last_updated_datetime")) {
                // The cast unboxes, so the stored value must be a Long; an Integer or a null value
                // throws here.
                long lastUpdatedTime = (long) requestObject.get("last_updated_datetime");
                // The row comes from WebActions.getWebActions for this servlet name, show and
                // account, and is updated, marked dirty and saved at once.
                webActions = WebActions.getWebActions(managedObjectContext, "getWebActionSettings", "getWebActionSettings", showId, accountId);
                webActions.setActionName("getWebActionSettings");
                webActions.setLast_update_datetime(lastUpdatedTime);
                webActions.setRecordDirty(true);
                managedObjectContext.save();
            }
            // Each known key below is handled the same way: its string value becomes the action
            // name of the row looked up by key and value for this show and account, and that row
            // is marked dirty and saved on its own. Keys missing from the response leave their
            // rows unchanged. Because each save is separate, a non-string value that fails its
            // cast stops the remaining keys, and the earlier keys stay saved.
            if (succeeded && requestObject != null) {
                // Example: a response holding activationCount as "x" saves the row found with
                // activationCount and "x", with "x" as its action name.
                if (requestObject.containsKey("activationCount")) {
                    message = (String) requestObject.get("activationCount");
                    webActions = WebActions.getWebActions(managedObjectContext, "activationCount", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("deviceProfile")) {
                    message = (String) requestObject.get("deviceProfile");
                    webActions = WebActions.getWebActions(managedObjectContext, "deviceProfile", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("messagesList")) {
                    message = (String) requestObject.get("messagesList");
                    webActions = WebActions.getWebActions(managedObjectContext, "messagesList", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("appointmentList")) {
                    message = (String) requestObject.get("appointmentList");
                    webActions = WebActions.getWebActions(managedObjectContext, "appointmentList", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("getSurvey")) {
                    message = (String) requestObject.get("getSurvey");
                    webActions = WebActions.getWebActions(managedObjectContext, "getSurvey", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("webServicePath")) {
                    message = (String) requestObject.get("webServicePath");
                    webActions = WebActions.getWebActions(managedObjectContext, "webServicePath", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("dynamicFields")) {
                    message = (String) requestObject.get("dynamicFields");
                    webActions = WebActions.getWebActions(managedObjectContext, "dynamicFields", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("getCountriesList")) {
                    message = (String) requestObject.get("getCountriesList");
                    webActions = WebActions.getWebActions(managedObjectContext, "getCountriesList", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("receiptEntry")) {
                    message = (String) requestObject.get("receiptEntry");
                    webActions = WebActions.getWebActions(managedObjectContext, "receiptEntry", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("leadFileSync")) {
                    message = (String) requestObject.get("leadFileSync");
                    webActions = WebActions.getWebActions(managedObjectContext, "leadFileSync", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("getQualifiers")) {
                    message = (String) requestObject.get("getQualifiers");
                    webActions = WebActions.getWebActions(managedObjectContext, "getQualifiers", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("checkInDevices")) {
                    message = (String) requestObject.get("checkInDevices");
                    webActions = WebActions.getWebActions(managedObjectContext, "checkInDevices", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("demographicList")) {
                    message = (String) requestObject.get("demographicList");
                    webActions = WebActions.getWebActions(managedObjectContext, "demographicList", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("servletName")) {
                    message = (String) requestObject.get("servletName");
                    webActions = WebActions.getWebActions(managedObjectContext, "servletName", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("updateOrders")) {
                    message = (String) requestObject.get("updateOrders");
                    webActions = WebActions.getWebActions(managedObjectContext, "updateOrders", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("sendContent")) {
                    message = (String) requestObject.get("sendContent");
                    webActions = WebActions.getWebActions(managedObjectContext, "sendContent", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("contentSent")) {
                    message = (String) requestObject.get("contentSent");
                    webActions = WebActions.getWebActions(managedObjectContext, "contentSent", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("getShowInfo")) {
                    message = (String) requestObject.get("getShowInfo");
                    webActions = WebActions.getWebActions(managedObjectContext, "getShowInfo", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("activatePrinter")) {
                    message = (String) requestObject.get("activatePrinter");
                    webActions = WebActions.getWebActions(managedObjectContext, "activatePrinter", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("getExhibitorContentList")) {
                    message = (String) requestObject.get("getExhibitorContentList");
                    webActions = WebActions.getWebActions(managedObjectContext, "getExhibitorContentList", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("activationReuse")) {
                    message = (String) requestObject.get("activationReuse");
                    webActions = WebActions.getWebActions(managedObjectContext, "activationReuse", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("captureLead")) {
                    message = (String) requestObject.get("captureLead");
                    webActions = WebActions.getWebActions(managedObjectContext, "captureLead", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("registerDeviceId")) {
                    message = (String) requestObject.get("registerDeviceId");
                    webActions = WebActions.getWebActions(managedObjectContext, "registerDeviceId", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                if (requestObject.containsKey("gdprFileSync")) {
                    message = (String) requestObject.get("gdprFileSync");
                    webActions = WebActions.getWebActions(managedObjectContext, "gdprFileSync", message, showId, accountId);
                    webActions.setActionName(message);
                    webActions.setRecordDirty(true);
                    managedObjectContext.save();
                }
                // The show's flag is set true only after all settings are saved, and only when
                // showId is non-null.
                if (showId != null) {
                    ExhibitorApp.setFlag(showId, true);
                }
                traceStatus = Traces.StatusCode.getCodeSuccess();
            } else {
                // Reached when the base marked the response unsuccessful or the response map is
                // missing. The error fields come from the top-level map, not from response.
                errorMessage = jsonMap.get("error_message");
                errorCode = jsonMap.get("error_code");
                // The code must equal the string "401"; a numeric 401 in the map does not match.
                if (errorCode != null && errorCode.equals("401")) {
                    // Background runs leave the flag and the UI alone on a 401; only foreground
                    // runs clear the show's flag and broadcast.
                    if (!background) {
                        ExhibitorApp.setFlag(showId, false);
                        // The auth failure broadcast names SyncScheduler as the page type and
                        // passes the error message as text, or null when no message was sent.
                        Intent intent = new Intent("com.dranovio.exhibitor.NOTIFY_AUTH_FAILURE");
                        intent.putExtra("PageType", SyncScheduler.class.getSimpleName());
                        intent.putExtra("message", errorMessage != null ? errorMessage.toString() : null);
                        ExhibitorApp.sendLocalBroadcast(intent);
                        // The finished-updating broadcast is sent after the auth failure notice,
                        // in that order.
                        ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING"));
                    }
                }
                // Any response that reaches this branch, 401 or not, is traced as success-false.
                traceStatus = Traces.StatusCode.getCodeResponseSuccessFalse();
            }
        } else {
            // A null body saves nothing and skips both the flag and the error handling.
            traceStatus = Traces.StatusCode.getCodeResponseDataError();
        }
        // On every path that reaches here, the trace is logged before syncing is set back to true.
        logTraceEvent(traceStatus, tObj);
        setSyncing(true);
    }

}
