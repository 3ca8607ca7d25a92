/*
 * Reports this device's check-in for one show to the "checkInDevices" web action and applies the
 * server's reply. The constructor keeps the show, loads request settings for that servlet, clears
 * the shared fetched flag and fills the device parameters with lead, invalid-lead, note and
 * qualifier counts, the rental status and an asset id. setCheckedIn adds the check-in flag and has
 * to be called before the request runs to be sent. onSuccess accepts the success field in several
 * forms and, when event data is present, updates the device label, marks the app checked in and
 * resets the show's check-in fields. The fetched flag is set again after either onError or
 * onSuccess.
 */
package app.sync;

import android.text.TextUtils;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.LeadDeviceProfile;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.StorageAuth;
import com.google.firebase.perf.metrics.Trace;

import analytics.Traces;
import analytics.Traces.StatusCode;
import json.JsonMap;

import java.util.HashMap;
import java.util.Map;

public class DeviceCheckInWebAction extends CallbackWebActionRequest {
    /**
     * The show the reply is applied to; the counts sent with the request are taken from the app's
     * current show.
     */
    private Show checkInShow;
    /**
     * Shared by all instances: cleared on construction, set when a response or error has been
     * handled.
     */
    private static boolean fetched;


    public static void setFetched(boolean fetched) {
        DeviceCheckInWebAction.fetched = fetched;
    }

    public DeviceCheckInWebAction(Show currentShow) {
        this.checkInShow = currentShow;
        loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("checkInDevices", currentShow));


        setFetched(false);
        buildCheckInParams();
    }

    private void buildCheckInParams() {
        // A local map, separate from the request's own parameter map, sent as the nested
        // "checkin_params" device value.
        Map<String, String> params = new HashMap<String, String>();
        // The stored password serves as the asset id.
        String assetId = StorageAuth.readStoredPassword();
        int tLeads = ManagedObjectContext.getInstance().findLeadsForShow(ExhibitorApp.getCurrentShow()).size();
        int tInvalidLeads = ManagedObjectContext.getInstance().findInvalidLeadsForShow(ExhibitorApp.getCurrentShow()).size();
        // Counts only leads whose notes field is not null.
        int tNotes = ManagedObjectContext.getInstance().findLeadsForShowThatMatchesPredicate(ExhibitorApp.getCurrentShow(), "notes!=null").size();
        int tQualifiers = ManagedObjectContext.getInstance().findQualifiersForShow(ExhibitorApp.getCurrentShow()).size();
        boolean hasPolicyFile = StorageAuth.hasPolicyFile(ExhibitorApp.getContext());
        // only rented devices report an asset id
        if (!hasPolicyFile) {
            assetId = "0";
        }
        // The asset id ends up as "0" unless a policy file exists and a password is stored.
        if (assetId == null)
            assetId = "0";

        params.put("lead_cnt", String.valueOf(tLeads));
        params.put("invalid_lead_cnt", String.valueOf(tInvalidLeads));
        params.put("notes_cnt", String.valueOf(tNotes));
        params.put("qualifiers_cnt", String.valueOf(tQualifiers));
        setDeviceParam("checkin_params", params);
        setDeviceParam("rented_device", hasPolicyFile);
        setDeviceParam("asset_id", assetId);
    }




    public void setCheckedIn(boolean checkIn) {
        setDeviceParam("checkin", checkIn);
    }



    @Override
    public void onError() {
        super.onError();
        setFetched(true);
    }

    @Override
    public void onSuccess(Object response) {
        Trace trace = Traces.startClassResponseTrace(getClass());
        super.onSuccess(response);
        StatusCode statusCode;
        JsonMap eventBased;
        JsonMap respDic = (JsonMap) response;
        JsonMap responseMap;
        if (respDic != null) {
            AppLogger.info("DeviceCheckInWebaction","***********"+respDic.toJsonString());
            // A Long is used as is, the string "success" or Boolean true count as 1, and anything
            // else as 0; only exactly 1 succeeds, so a Long 2 fails. Without the key, succeeded
            // keeps the value left by the base handling.
            if(respDic.containsKey("success")) {
                Long successValue = 0l;
                if (respDic.get("success") instanceof Long)
                    successValue = (Long) respDic.get("success");
                else if (respDic.get("success") instanceof String && respDic.get("success").equals("success"))
                    successValue = new Long(1);
                else if (respDic.get("success") instanceof Boolean && (boolean) respDic.get("success"))
                    successValue = new Long(1);
                else
                    successValue = 0l;
                succeeded = (successValue.intValue() == 1);

                if (!succeeded) {
                    // The server's error message and code are kept for the failure case.
                    errorMessage = respDic.get("error_message");
                    errorCode = respDic.get("error_code");
                }
            }
            if(succeeded) {
                responseMap = (JsonMap) respDic.get("response");

                if (responseMap != null) {
                    ManagedObjectContext ctx = ManagedObjectContext.getInstance();
                    // The update time is recorded before the event block is looked up, so it is
                    // stored even when that block is absent.
                    long lastUpdateDateTime = (long) responseMap.get("last_updated_datetime");
                    ctx.updateWebActionServletTime("checkInDevices", checkInShow, lastUpdateDateTime);

                    eventBased = (JsonMap) responseMap.get("" + checkInShow.getEventNumber());
                    if (eventBased != null) {

                        // The label is applied only when a profile exists for the show and the
                        // reply carries a non-empty label.
                        LeadDeviceProfile deviceProfile = ctx.findLeadDeviceProfileByShowID(checkInShow);
                        if (deviceProfile != null) {
                            String label = (String) eventBased.get("device_label");
                            if (!TextUtils.isEmpty(label)) {
                                deviceProfile.setDeviceLabel(label);
                                deviceProfile.setRecordDirty(true);
                            }
                        }


                        // The checked-in flag and the show's check-in fields change only when the event
                        // data is present.
                        ExhibitorApp.setDeviceCheckedIn(true);
                        checkInShow.setSmartCheckedout(false);
                        checkInShow.setShouldUpdateCount(false);
                        checkInShow.setRecordDirty(true);
                        // One save persists both the profile label and the show's check-in fields.
                        ctx.save();

                        statusCode = StatusCode.getCodeSuccess();
                    } else
                        statusCode = StatusCode.getCodeResponseDicError();

                } else
                    statusCode = StatusCode.getCodeResponseDicError();
            } else
                statusCode = StatusCode.getCodeResponseSuccessFalse();

        } else {
            // A null response gets the data-error status, separate from the dictionary error used
            // for missing sections.
            statusCode = StatusCode.getCodeResponseDataError();
        }

        logTraceEvent(statusCode,trace);
        setFetched(true);
    }


}
