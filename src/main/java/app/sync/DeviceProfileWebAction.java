/*
 * Sends one show's device profile (badge id, label and email) to the "deviceProfile" web action
 * and stores what the server returns. The static busy flag is true before any instance exists and
 * after each request finishes; the constructor sets it to false. SyncScheduler only starts a
 * profile upload while it is true. On success the profile's dirty flag is cleared, a non-empty
 * returned label replaces the stored one and a local broadcast announces it.
 */
package app.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.dranovio.exhibitor.AppConstants;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.LeadDeviceProfile;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.google.firebase.perf.metrics.Trace;

import analytics.Traces;
import analytics.Traces.StatusCode;
import json.JsonMap;


public class DeviceProfileWebAction extends CallbackWebActionRequest {
    private static boolean busy = true;

    Show eventShow;

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean state) {
        DeviceProfileWebAction.busy = state;
    }

    public DeviceProfileWebAction(Show show) {
        eventShow = show;
        loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("deviceProfile", show));
        setBusy(false);
    }

    public void setBadgeId(String badgeId) {
        // A null badge id is sent as an empty string, as is a null email below.
        if (badgeId == null)
            badgeId = "";
        setDeviceParam("badge_id", badgeId);
    }

    public void setLabel(String label) {
        setDeviceParam(AppConstants.LABEL, label);
    }

    public void setEmailId(String emailId) {
        if (emailId == null)
            emailId = "";
        setDeviceParam("email_id", emailId);
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onError() {
        super.onError();
        setBusy(true);
    }

    @Override
    public void onSuccess(Object response) {
        Trace trace = Traces.startClassResponseTrace(getClass());
        super.onSuccess(response);

        StatusCode statusCode;

        JsonMap respDic = (JsonMap) response;
        // The response is cast and read directly, with no null or success check before it.
        JsonMap responseMap = (JsonMap) respDic.get("response");
        if (responseMap != null) {
            JsonMap eventBased;
            ManagedObjectContext ctx = ManagedObjectContext.getInstance();

            eventBased = (JsonMap) responseMap.get("" + eventShow.getEventNumber());
            long lastUpdateDateTime = (long) responseMap.get("last_updated_datetime");
            ctx.updateWebActionServletTime("deviceProfile", eventShow, lastUpdateDateTime);
            LeadDeviceProfile profile = ManagedObjectContext.getInstance().findLeadDeviceProfileByShowID(eventShow);
            // Clearing dirty stops SyncScheduler from uploading the profile again until it
            // changes, while the record is still flagged for saving.
            profile.setDirty(false);
            profile.setRecordDirty(true);
            // The broadcast goes out only when the server supplied a non-empty label.
            if (eventBased != null && !TextUtils.isEmpty((String) eventBased.get("device_label"))) {
                profile.setDeviceLabel((String) eventBased.get("device_label"));
                Intent intent = new Intent("com.dranovio.exhibitor.NOTIFY_DEVICE_PROFILE_UPDATED");
                ExhibitorApp.sendLocalBroadcast(intent);

            }
            ManagedObjectContext.getInstance().save();

            statusCode = StatusCode.getCodeSuccess();
        } else
            statusCode = StatusCode.getCodeResponseDicError();

        logTraceEvent(statusCode, trace);
        setBusy(true);
    }


}
