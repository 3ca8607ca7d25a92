/*
 * Posts this device's id and push setting using the stored registerDeviceId action for the show.
 * On a successful reply it saves the server's last-updated time for that action. It also clears
 * the device-token-updated flag when the reply contains this show's entry.
 */
package app.sync;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.google.firebase.perf.metrics.Trace;

import analytics.Traces;
import analytics.Traces.StatusCode;
import json.JsonMap;

/**
 * Registers this device's id and push setting for show.
 */
public class RegisterDeviceRequest extends CallbackWebActionRequest {

    public RegisterDeviceRequest() {
        // The show field is set while the superclass is constructed, so it is already available
        // for the servlet lookup.
        loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("registerDeviceId", show));
    }

    public void setDeviceId(String deviceId) {

        setDeviceParam("device_id", deviceId);
    }

    public void setPushEnabled(boolean push) {
        setDeviceParam("push_enabled", push);
    }

    @Override
    public void onSuccess(Object obj) {
        StatusCode statusCode;
        Trace USE_BADGE_REQUEST_TRACE = Traces.startClassResponseTrace(getClass());

        super.onSuccess(obj);

        JsonMap jsonMap = (JsonMap) obj;

        if (isSuccess()) {
            JsonMap responseMap = (JsonMap) jsonMap.get("response");
            if (responseMap != null) {
                JsonMap showResponse;
                ManagedObjectContext context = ManagedObjectContext.getInstance();
                showResponse = (JsonMap) responseMap.get(show.getEventNumber() + "");
                // The timestamp is saved before the show entry is checked, so it is updated even
                // when that entry is absent.
                long lastUpdateDateTimeInResponse = (Long) responseMap.get("last_updated_datetime");
                context.updateWebActionServletTime("registerDeviceId", show, lastUpdateDateTimeInResponse);

                if (showResponse != null) {
                    // The reset happens only when the reply has a key equal to the show's event
                    // number.
                    ExhibitorApp.setDeviceTokenUpdated(false);

                }
                statusCode= StatusCode.getCodeSuccess();
            } else {
                statusCode= StatusCode.getCodeResponseDicError();
            }
        } else {
            // A reply whose success check fails is logged as success-false and is not read
            // further.
            statusCode= StatusCode.getCodeResponseSuccessFalse();
        }
        logTraceEvent(statusCode, USE_BADGE_REQUEST_TRACE);
    }
}
