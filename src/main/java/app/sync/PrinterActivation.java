/*
 * Sends a printer activation or deactivation request for the inherited show and applies the
 * requested state locally once the server answers with an event entry. The requested state lives
 * in the device parameters set through setActivated, and onSuccess reads it back rather than
 * reading any value from the response.
 */
package app.sync;

import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.util.AppLogger;
import com.google.firebase.perf.metrics.Trace;

import analytics.Traces;
import analytics.TraceAttributesKt;

import json.JsonMap;

public class PrinterActivation extends CallbackWebActionRequest {

    public PrinterActivation() {
        loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("activatePrinter", show));
    }

    /**
     * Unboxes the "activate" device parameter, so setActivated must be called before this method
     * and before a response is handled.
     */
    public boolean isActivated() {
        return (boolean) deviceParams.get("activate");
    }

    public void setActivated(boolean value) {
        setDeviceParam("activate", value);
    }

    public void setRentedDevice(boolean rentedDevice) {
        setDeviceParam("rented_device", rentedDevice);
    }

    @Override
    public void onSuccess(Object payload) {
        Trace trace = analytics.Traces.startClassResponseTrace(this.getClass());
        super.onSuccess(payload);

        JsonMap rootMap = (JsonMap) payload;
        Traces.StatusCode status;
        if (rootMap != null) {
            if (isSuccess()) {
                JsonMap response = (JsonMap) rootMap.get("response");
                if (response != null) {
                    JsonMap event = (JsonMap) response.get(show.getEventNumber() + "");
                    if (event != null) {
                        // Activation only enables the printer. Deactivation also clears the
                        // pairing flag and stores an empty MAC address, so no earlier pairing
                        // stays recorded.
                        if (isActivated()) {
                            show.setPrinterEnabled(true);
                        } else {
                            show.setPrinterEnabled(false);
                            show.setPrinterPaired(false);
                            show.setPrinterMacAddress("");
                        }
                        // Changes go to the show this request was made for, whose event key is read above.
                        show.setRecordDirty(true);
                        ManagedObjectContext.getInstance().save();

                        // The requested state, as "true" or "false", is attached to the trace.
                        TraceAttributesKt.putTrackingAttribute(trace, Boolean.toString(isActivated()));
                        status = Traces.StatusCode.getCodeSuccess();
                    } else {
                        status = Traces.StatusCode.getCodeResponseDicError();
                    }
                } else {
                    status = Traces.StatusCode.getCodeResponseDicError();
                }
            } else {
                // Error details are copied only when the payload carries a "success" key. Either
                // way, an unsuccessful result is reported as success-false.
                if (rootMap.containsKey("success")) {
                    errorMessage = rootMap.get("error_message");
                    errorCode = rootMap.get("error_code");
                }
                status = Traces.StatusCode.getCodeResponseSuccessFalse();
            }
        } else {
            status = Traces.StatusCode.getCodeResponseDataError();
        }
        logTraceEvent(status, trace);
        AppLogger.debug("Printer", "*********" + (rootMap != null ? rootMap.toJsonString() : null));
    }
}
