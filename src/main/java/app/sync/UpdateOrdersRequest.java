/*
 * Uploads local order changes for a show and applies the server's reply to them. The constructor
 * gathers three groups of dirty records. The first is masters with uid 0 plus their details, sent
 * as "adds". The others are masters with a uid, for exclude flags, and details with a uid, for
 * amounts, sent together under "updates".
 */
package app.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.TimeUtils;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.OrderTracking_Detail;
import com.dranovio.exhibitor.models.OrderTracking_Master;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.AppLogger;
import com.google.firebase.perf.metrics.Trace;

import analytics.Traces;
import analytics.Traces.StatusCode;
import json.JsonArray;
import json.JsonMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onSuccess writes server uids back to the adds records, matching reply groups to masters and
 * reply rows to details purely by position. It then clears the updates records, which it looks up
 * by uid. The ordered lists filled in the constructor link the two steps, so the reply must keep
 * the request's order.
 */
public class UpdateOrdersRequest extends CallbackWebActionRequest {
    /**
     * Masters matching dirty=1 uid=0. They are read once, in collectDirtyOrders.
     */
    List masterOrders;
    /**
     * Details written into adds, in payload order. onSuccess walks it with one running index
     * across all reply groups.
     */
    List detailOrders;
    /**
     * Dirty masters that already have a uid; their exclude flag goes under updates.
     */
    List excludeFlagMasters;
    /**
     * Dirty details that already have a uid; their amount goes under updates.
     */
    List amountDetails;
    /**
     * Only masters that actually contributed a group to adds, in order, so entry i pairs with
     * reply group i. Masters skipped for an invalid lead or for having no details are left out.
     */
    private List addedMasterOrders = new ArrayList();
    /**
     * Static, so the flag is shared by every instance. It is cleared when a request is built and
     * set after each onSuccess.
     */
    private static boolean resyncInProgress;

    public UpdateOrdersRequest(Show show) {
        loadFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("updateOrders", show));
        setResyncInProgress(false);
        // Collection runs during construction, so the body reflects the dirty records at that
        // moment. Records changed later are not included.
        collectDirtyOrders();
    }

    private void collectDirtyOrders() {
        ManagedObjectContext context = ManagedObjectContext.getInstance();

        masterOrders = OrderTracking_Master.
                getAllOrdersMatchesPredicate("dirty=1 uid=0");

        detailOrders = new ArrayList();
        if (masterOrders.size() > 0) {
            List<OrderTracking_Master> masterOrderList = masterOrders;
            List<List> adds = new ArrayList();
            List<OrderTracking_Detail> detailOrderList = null;

            List amountDetailsPayloadList = null;
            Map postPayload = null;

            // This string is only for logging and is separate from the adds list sent. One master
            // with badge 42 and two details gives "[{42:[0|d1|10|T|N,0|d2|5|T|N}]]".
            String payload = "[";

            for (OrderTracking_Master oMaster : masterOrderList) {
                Lead lead = oMaster.getLead();
                payload += "{" + lead.getBadgeNumber() + ":";
                payload += "[";
                // Masters whose lead has an invalid id are only logged. Their details are not
                // sent, and the master is not recorded in addedMasterOrders.
                if (lead.getSyncStatus() != Lead.LeadSyncStatus.LeadSyncStatus_InvalidId) {
                    detailOrderList = context.findAllOrderdetailsByOrdermasterID(oMaster.getID());

                    if (detailOrderList != null && detailOrderList.size() > 0) {
                        // Each master gets its own list, so adds is a list of per-master lists of
                        // detail maps.
                        amountDetailsPayloadList = new ArrayList();

                        for (OrderTracking_Detail oDetail : detailOrderList) {
                            postPayload = new HashMap();
                            postPayload.put("badge_id", lead.getBadgeNumber());
                            postPayload.put("amount", oDetail.amount);
                            postPayload.put("amount_type", oDetail.amount_type);
                            // Every detail map repeats its master's exclude flag alongside the
                            // badge id.
                            postPayload.put("exclude_flag", oMaster.isExcludeflag());
                            payload = payload + oMaster.getUid() + "|" + oDetail
                                    .getUid() + "|" + oDetail.amount + "|" + oDetail
                                    .amount_type + "|" + (oMaster.isExcludeflag() ? "Y" : "N")
                                    + ",";
                            amountDetailsPayloadList.add(postPayload);
                            // Details are appended in the same order as their maps in adds, which
                            // the reply handling depends on.
                            detailOrders.add(oDetail);
                        }

                        // Drops the comma after the last detail before closing this master's
                        // group.
                        payload = payload.substring(0, payload.length() - 1) + "}],";
                        adds.add(amountDetailsPayloadList);
                        addedMasterOrders.add(oMaster);
                    }
                } else {
                    AppLogger.log("Invalid lead", lead.getBadgeNumber() + "");
                }
            }
            // Drops the comma after the last group before closing the outer bracket.
            payload = payload.substring(0, payload.length() - 1);
            payload += "]";
            logToFile(payload, buildUri().toString());
            AppLogger.log("final log for order", payload);
            // "adds" is set only when uid-0 dirty masters exist; otherwise the body has no adds
            // key.
            setDeviceParam("adds", adds);
        }
        Map updates = new HashMap();
        excludeFlagMasters = OrderTracking_Master.
                getAllOrdersMatchesPredicate("dirty=1 uid!=0");

        if (excludeFlagMasters.size() > 0) {
            List excludeFlagMastersPayloadList = new ArrayList();
            Map excludeFlagMasterMap;

            for (OrderTracking_Master oMaster : (List<OrderTracking_Master>) excludeFlagMasters) {


                excludeFlagMasterMap = new HashMap();
                // Each entry pairs an existing master uid with its current exclude flag.
                excludeFlagMasterMap.put("order_master_uid", oMaster.getUid());
                excludeFlagMasterMap.put("exclude_flag", oMaster.isExcludeflag());
                excludeFlagMastersPayloadList.add(excludeFlagMasterMap);
            }
            updates.put("exclude_flag_update", excludeFlagMastersPayloadList);
        }
        amountDetails = OrderTracking_Detail.getAllOrdersDetailsMatchesPredicate(
                "dirty=1 uid!=0");
        if (amountDetails.size() > 0) {

            List excludeFlagDetailsPayloadList = new ArrayList();
            Map excludeFlagDetailsMap;

            for (OrderTracking_Detail oDetail : (List<OrderTracking_Detail>) amountDetails) {
                excludeFlagDetailsMap = new HashMap();
                // Despite the variable names, each entry holds only the detail uid and its amount.
                excludeFlagDetailsMap.put("order_detail_uid", oDetail.getUid());
                excludeFlagDetailsMap.put("amount", oDetail.amount);
                excludeFlagDetailsPayloadList.add(excludeFlagDetailsMap);
            }
            updates.put("amount_update", excludeFlagDetailsPayloadList);
        }
        // "updates" is always sent, as an empty map when neither update list has entries.
        setDeviceParam("updates", updates);

    }

    public static void setResyncInProgress(boolean flag) {
        // Affects every instance, since the flag is static.
        resyncInProgress = flag;
    }

    @Override
    public void onSuccess(Object obj) {
        // The trace starts before the superclass handles the reply, so that work is included.
        Trace USE_BADGE_REQUEST_TRACE = Traces.startClassResponseTrace(getClass());
        StatusCode statusCode;
        super.onSuccess(obj);
        if (isSuccess()) {
            JsonMap jsonMap = (JsonMap) obj;

            if (jsonMap != null) {
                JsonMap responseMap = (JsonMap) jsonMap.get("response");

                if (responseMap != null) {
                    JsonMap showResponse;
                    ManagedObjectContext context = ManagedObjectContext.getInstance();
                    // The show's results sit under a key equal to its event number as text.
                    showResponse = (JsonMap) responseMap.get(show.getEventNumber() + "");

                    long lastUpdateDateTimeInResponse = (Long) responseMap.get("last_updated_datetime");

                    // The action's timestamp is stored before the show entry is checked, so it
                    // advances even when that entry is missing.
                    context.updateWebActionServletTime("updateOrders", show, lastUpdateDateTimeInResponse);

                    if (showResponse != null) {
                        Boolean ordersChanged = false;
                        JsonArray adds = (JsonArray) showResponse.get("adds");

                        if (adds != null && adds.size() > 0) {
                            JsonArray responseAddItem = null;
                            JsonMap ordersResponse = null;
                            OrderTracking_Master oMaster = null;
                            int detailCount = 0;
                            int addsCount = adds.size();
                            for (int count = 0; count < addsCount; count++) {
                                int maxRecords = 0;

                                // Each reply group is an array with one row per detail that was
                                // sent for that master.
                                responseAddItem = (JsonArray) adds.get(count);
                                // Pairs the count-th reply group with the count-th master that
                                // added a group, by position, not by id.
                                oMaster = (OrderTracking_Master) addedMasterOrders.get(count);
                                maxRecords = responseAddItem.size();

                                for (int x = 0; x < maxRecords; x++) {
                                    ordersResponse = (JsonMap) responseAddItem.get(x);
                                    // Both uids are read through toString, so numeric and string
                                    // values are accepted. An empty master uid keeps the existing
                                    // one.
                                    String orderMasterUid = ordersResponse.get("order_master_uid").toString();
                                    String orderDetailUid = ordersResponse.get("order_detail_uid").toString();
                                    if (!TextUtils.isEmpty(orderMasterUid))
                                        oMaster.setUid(orderMasterUid);
                                    // The master and lead updates repeat for every row in the
                                    // group. A group of three rows saves the master three times.
                                    oMaster.setDirty(false);
                                    oMaster.setMod_date(TimeUtils.now());
                                    Lead oLead = oMaster.getLead();
                                    oLead.setOrdersSyncStatus(false);
                                    oLead.setRecordDirty(true);

                                    context.save();
                                    // detailCount is never reset between groups. With group sizes
                                    // 2 and 3, rows map to details 0–1 and then 2–4, so each group
                                    // must have as many rows as details sent.
                                    OrderTracking_Detail oDetail = (OrderTracking_Detail) detailOrders.get(detailCount);

                                    if (!TextUtils.isEmpty(orderDetailUid))

                                        oDetail.setUid(orderDetailUid);

                                    oDetail.setDirty(false);
                                    oDetail.setMod_date(TimeUtils.now());
                                    context.save();
                                    detailCount++;
                                }
                            }

                            // Set once any adds came back, regardless of how many uids were
                            // non-empty.
                            ordersChanged = true;

                        }
                        JsonMap updates = (JsonMap) showResponse.get("updates");
                        if (updates != null) {
                            if (updates.size() > 0) {
                                JsonArray excludeFlagMastersResponse = (JsonArray) updates.get("exclude_flag_update");

                                if (excludeFlagMastersResponse != null) {
                                    if (excludeFlagMastersResponse.size() > 0) {
                                        for (int count = 0; count < excludeFlagMastersResponse.size(); count++) {
                                            JsonMap response =
                                                    (JsonMap) excludeFlagMastersResponse.get(count);

                                            // Masters are found by their server uid, not by
                                            // position.
                                            OrderTracking_Master oMaster = context.findOrdermasterByUID((String) response.get("order_master_uid"));
                                            // The exclude flag changes only when the reply
                                            // includes it; the dirty flag is cleared either way.
                                            if (response.containsKey("exclude_flag"))
                                                oMaster.setExcludeflag(getBoolean(response, "exclude_flag"));
                                            oMaster.setDirty(false);
                                            oMaster.setRecordDirty(true);
                                            oMaster.setMod_date(TimeUtils.now());

                                            // Clearing the lead's orders sync status and marking
                                            // it dirty happens for each updated master, as it does
                                            // for adds.
                                            Lead oLead = oMaster.getLead();
                                            oLead.setOrdersSyncStatus(false);
                                            oLead.setRecordDirty(true);
                                            context.save();

                                        }
                                        ordersChanged = true;

                                    }
                                }

                                JsonArray amountDetailsResponse = (JsonArray) updates
                                        .get("amount_update");
                                if (amountDetailsResponse != null) {
                                    if (amountDetailsResponse.size() > 0) {
                                        for (int count = 0; count < amountDetailsResponse.size(); count++) {
                                            JsonMap response = (JsonMap) amountDetailsResponse
                                                    .get(count);

                                            OrderTracking_Detail oDetail = context.findOrderdetailsByUID((String) response
                                                    .get("order_detail_uid"));
                                            if (response.containsKey("amount")) {

                                                // The amount is read from its text form, so any
                                                // fractional part is kept.
                                                String amount = response.get("amount").toString();
                                                // Parsing the text form avoids going through a
                                                // double first.
                                                oDetail.setAmount(new BigDecimal(amount));
                                            }

                                            oDetail.setDirty(false);
                                            oDetail.setMod_date(TimeUtils.now());
                                            oDetail.setRecordDirty(true);

                                            // The lead is reached through the detail's master,
                                            // since a detail holds no lead of its own.
                                            Lead oLead = oDetail.getOrder_Master().getLead();
                                            oLead.setOrdersSyncStatus(false);
                                            oLead.setRecordDirty(true);
                                            context.save();

                                        }
                                        ordersChanged = true;
                                    }
                                }
                            }
                        }
                        // A single broadcast is sent however many of the three sections changed
                        // records.
                        if (ordersChanged) {
                            ExhibitorApp.sendLocalBroadcast(new Intent("NOTIFY_ORDER_UPDATE"));
                        }
                        // Success is reported whenever the show entry exists, even if it held no
                        // adds or updates.
                        statusCode = StatusCode.getCodeSuccess();

                    } else {

                        statusCode = StatusCode.getCodeResponseDicError();
                    }
                } else {

                    statusCode = StatusCode.getCodeResponseDicError();
                }
            } else {

                statusCode = StatusCode.getCodeResponseDataError();
            }
        } else {

            statusCode= StatusCode.getCodeResponseSuccessFalse();
        }
        logTraceEvent(statusCode, USE_BADGE_REQUEST_TRACE);
        // Set after every onSuccess, whatever the status turned out to be.
        setResyncInProgress(true);


    }


}
