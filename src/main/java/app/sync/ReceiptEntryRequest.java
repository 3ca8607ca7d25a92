/*
 * Sends a receipt code to the legacy servlet under the action "receiptEntry". When the reply
 * succeeds, it copies that show's details from the response into a locally stored Show. The
 * setters add device parameters before the request runs. In onSuccess, the show id in the reply
 * selects a nested detail map, which fills the Show. When a badge id was set, the Show is also
 * marked activated, made the current show and saved. Every path that reaches the end records one
 * status code on the response trace.
 */
package app.sync;

import android.text.TextUtils;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.StorageAuth;
import com.google.firebase.perf.metrics.Trace;

import analytics.Traces;
import analytics.Traces.StatusCode;
import json.JsonMap;

public class ReceiptEntryRequest extends CallbackWebActionRequest {

    public ReceiptEntryRequest(String receiptCode, String action, boolean pendingRequest) {
        initWithActivationCode(receiptCode, action);
        setPath("/mobileWebApp/servlet/iSmartLegacyServlet");
        setAction("receiptEntry");
        this.pendingRetry = pendingRequest;
    }

    public String getBadgeId() {
        // Reads back the value stored under badge_id. It is null until setBadgeId is called, and
        // onSuccess uses it to decide whether the show gets activated.
        return (String) deviceParams.get("badge_id");
    }

    /**
     * Writes the same "activate" key as setActivate, so whichever of the two is called last wins.
     */
    public void setActivateFlag(boolean activate) {
        setDeviceParam("activate", activate);
    }

    public void setActivate(boolean activate) {
        setDeviceParam("activate", activate);
    }

    public void setAssetId(String assetId) {
        setDeviceParam("asset_id", assetId);
    }

    public void setBadgeId(String badgeId) {
        setDeviceParam("badge_id", badgeId);
    }

    public void setRentedDevice(boolean rent) {
        setDeviceParam("rented_device", rent);
    }

    public void setUsePrinter(boolean usePrinter) {
        setDeviceParam("use_printer", usePrinter);
    }

    @Override
    public void onSuccess(Object obj) {
        // The trace starts before super.onSuccess, so the superclass handling is part of the
        // measured span.
        Trace USE_BADGE_REQUEST_TRACE = Traces.startClassResponseTrace(getClass());
        StatusCode statusCode;
        super.onSuccess(obj);
        // The superclass sets succeeded. When it is false, nothing below runs, including the trace
        // log at the end.
        if (!succeeded)
            return;
        ManagedObjectContext context = ManagedObjectContext.getInstance();

        JsonMap jsonMap = (JsonMap) obj;
        if (jsonMap != null) {
            JsonMap responseMap = (JsonMap) jsonMap.get("response");

            // The show's details sit under a key equal to the trimmed show id. For example,
            // show_id "123" reads response["123"].
            String showId = (String) responseMap.get("show_id");
            if (!TextUtils.isEmpty(showId)) {
                JsonMap showDetailDic = (JsonMap)
                        responseMap.get(showId.trim());

                if (showDetailDic != null) {
                    String receiptNumber = (String) showDetailDic.get("order_id");
                    // The Show is looked up with the numeric show id and the detail map's order_id
                    // as the receipt number.
                    Show show = Show.getShow(context, Integer.parseInt(showId), receiptNumber);

                    if (show != null) {
                        show.setEventNumber(Integer.parseInt(showId));
                        // Computed before company_id is applied, so it reflects whether the show
                        // already had an org id. The flag is written into the response map itself.
                        boolean alreadyExists = show.getOrgID()==null ? false : true;
                        showDetailDic.put("alreadyExists", alreadyExists);

                        if (showDetailDic.containsKey("company_id"))
                            show.setOrgID((String) showDetailDic
                                    .get("company_id"));
                        // The tracking number is filled only when the show has none, so a stored
                        // one is never replaced. The other fields overwrite whenever their key is
                        // present.
                        if (showDetailDic.containsKey("device_tracking_number"))
                            if (TextUtils.isEmpty(show.getTrackingNumber()))
                                show.setTrackingNumber((String) showDetailDic
                                        .get("device_tracking_number"));
                        if (showDetailDic.containsKey("order_id"))
                            show.setReceiptNumber((String) showDetailDic
                                    .get("order_id"));
                        if (showDetailDic.containsKey("company_name"))
                            show.setCompanyName((String) showDetailDic
                                    .get("company_name"));
                        if (showDetailDic.containsKey("printer_enabled"))
                            show.setPrinterEnabled((Boolean) showDetailDic
                                    .get("printer_enabled"));
                        if (showDetailDic.containsKey("no_of_devices_activated"))
                            show.setActivationCount((String) showDetailDic.get("no_of_devices_activated"));


                        // Without a badge id, the field updates above stay in memory; this method
                        // calls context.save() only inside this branch.
                        if (!TextUtils.isEmpty(getBadgeId())) {

                            // The storage receiver is registered only on devices that have a
                            // storage policy file.
                            if (StorageAuth.hasPolicyFile(ExhibitorApp.getContext())) {
                                ExhibitorApp.registerStorageReceiver();
                            }
                            ExhibitorApp.setDeviceCheckedIn(false);
                            show.setActivated(true);
                            show.setSmartCheckedout(true);
                            ExhibitorApp.setCurrentShow(show);
                            context.save();

                            analytics.Analytics.events.logShowActivated();
                        }
                    }

                    // Success is reported whenever the detail map exists, even if no matching Show
                    // was found.
                    statusCode = StatusCode.getCodeSuccess();

                } else {

                    // Both a missing detail map and an empty show id report a response-dictionary
                    // error. Only a null body reports a data error.
                    statusCode = StatusCode.getCodeResponseDicError();
                }
            } else {

                statusCode = StatusCode.getCodeResponseDicError();
            }
        } else {

            statusCode = StatusCode.getCodeResponseDataError();
        }
        logTraceEvent(statusCode, USE_BADGE_REQUEST_TRACE);

    }
}
