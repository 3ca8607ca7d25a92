/*
 * Base for web-action calls. It builds an authenticated POST body for a show, sends it through
 * ApiRequest, and stops performance traces as the request progresses. The constructor picks the
 * given or current show. With a show, initForShow fills the query params and a payload that nests
 * the device params under "request". Without a show, it builds a config payload with device params
 * and points at a fixed config servlet. execute and executeAsync send only when a show is
 * available, an action is set and a URI can be built; onNoContent postpones later calls by a
 * cool-down.
 */
package app.sync;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.ServiceUrls;
import com.dranovio.exhibitor.TimeUtils;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.WebActions;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.AuthTokenGenerator;
import com.dranovio.exhibitor.util.FileUploader;
import com.dranovio.exhibitor.util.StorageAuth;
import com.google.firebase.perf.metrics.Trace;

import static analytics.TraceAttributesKt.stopWithStatus;

import analytics.Traces;
import analytics.Traces.StatusCode;
import json.JsonMap;
import net.jalvovia.ApiRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public abstract class WebActionRequest extends ApiRequest {

    /**
     * Static count of in-flight requests shared by every subclass. onRequestFinished decrements it
     * and broadcasts when it reaches zero.
     */
    private static int activeRequests = 0;

    Show show;
    /**
     * The body that is sent. initParams replaces it whole.
     */
    private Map payload;
    /**
     * The same map object is stored under "request" in the payload, so later putParam calls still
     * show up in the body.
     */
    private HashMap deviceParams;

    /**
     * requestTrace covers the whole request. parseTrace is stopped as soon as the send decision is
     * made.
     */
    protected Trace requestTrace;
    protected Trace parseTrace;

    public WebActionRequest() {
        this(ExhibitorApp.getCurrentShow());
    }

    public WebActionRequest(Show show) {

        // Both traces start first, so building the payload and path is included in their spans.
        requestTrace = Traces.startClassLoadTrace(getClass());

        parseTrace = Traces.startClassRequestTrace(getClass());

        setBaseUri(ServiceUrls.getInstance().getServletUri());
        payload = new HashMap();

        this.show = show;

        if (show == null)
            this.show = ExhibitorApp.getCurrentShow();
        String path = null;

        if (this.show != null) {
            initForShow(this.show.getEventNumber() + "");
            // The path comes from the servlet name stored for this show rather than from a fixed
            // value.
            path = ManagedObjectContext.getInstance().findWebActionServletName("webServicePath", this.show);
        } else {
            // In this branch the device params are created, but they are not put into the payload.
            deviceParams = new HashMap();
            payload.put("platform", "Android");
            payload.put("protocol_version", 3);

            if (StorageAuth.hasPolicyFile(ExhibitorApp.getContext())) {
                deviceParams.put("rented_device", true);
                deviceParams.put("asset_id", ExhibitorApp.getSavedPassword());

            } else {
                deviceParams.put("rented_device", false);
                deviceParams.put("asset_id", "0");
            }
            path = "/mobileWebApp/servlet/mobileWebAppConfigServlet";

        }


        setPath(path);

    }

    private void putRequest(HashMap request) {
        payload.put("request", request);
    }

    public static void onRequestFinished() {
        // The broadcast fires only on the exact step to zero. Starting from 2, two finishes give 1
        // and then 0, with one broadcast.
        if (--activeRequests == 0) {
            ExhibitorApp.sendLocalBroadcast(new Intent("com.dranovio.exhibitor.NOTIFY_FINISHED_UPDATING"));
        }
    }

    private String getAction() {
        // The action is a query param that loadActionFromCursor puts in place.
        return (String) getQueryParams().get("action");
    }

    public static int getActiveCount() {
        return activeRequests;
    }

    public static void incrementActiveCount() {
        activeRequests++;
    }

    private void putAuthToken(String token) {
        getQueryParams().put("auth_token", token);
    }

    /**
     * Both maps are recreated, so anything put into the payload before this call, such as
     * last_updated_datetime, is lost.
     */
    private void initParams(String value) {

        payload = new HashMap();
        deviceParams = new HashMap();

        payload.put("show_id", value);
        if (show != null) {
            payload.put("device_tracking_number", show.getTrackingNumber());
            payload.put("order_id", show.getReceiptNumber());
            payload.put("company_id", show.getOrgID());
        }
        // A device with a storage policy file reports itself as rented and uses the saved password
        // as asset_id; otherwise asset_id is "0".
        if (StorageAuth.hasPolicyFile(ExhibitorApp.getContext())) {
            deviceParams.put("rented_device", true);
            deviceParams.put("asset_id", ExhibitorApp.getSavedPassword());

        } else {
            deviceParams.put("rented_device", false);
            deviceParams.put("asset_id", "0");
        }
        payload.put("platform", "Android");
        payload.put("protocol_version", 3);
        // Links deviceParams into the payload so the shared map is what gets sent.
        putRequest(deviceParams);

    }

    public static void setActiveCount(int count) {
        activeRequests = count;
    }

    private void putShowId(String showId) {
        getQueryParams().put("show_id", showId);
    }

    private void recordState(StatusCode codeInvalidId) {
        // On success only parseTrace stops, leaving requestTrace for recordResult or onNoContent.
        // On failure both stop, because nothing is sent.
        if (codeInvalidId.getName() == StatusCode.getCodeSuccess().getName()) {
            stopWithStatus(parseTrace, codeInvalidId);

        } else {
            stopWithStatus(parseTrace, codeInvalidId);

            stopWithStatus(requestTrace, codeInvalidId);
        }

    }

    /**
     * A missing key gives 0. Integer, numeric String, Long and Boolean (as 1 or 0) are converted.
     * A Long is truncated by intValue, so 5000000000 becomes 705032704.
     */
    public int getInt(JsonMap map, String key) {

        if (map.containsKey(key)) {
            if (map.get(key) instanceof Integer) {
                return (Integer) map.get(key);
            } else if (map.get(key) instanceof String) {
                return Integer.parseInt((String) map.get(key));
            } else if (map.get(key) instanceof Long) {
                return ((Long) map.get(key)).intValue();
            } else if (map.get(key) instanceof Boolean) {

                if ((boolean) map.get(key)) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return (int) map.get(key);
            }
        }
        return 0;
    }

    /**
     * Long, numeric String and Boolean values are converted. A missing key or a present null gives
     * 0. Any other type is cast to Number and read as a long.
     */
    public long getLong(JsonMap map, String key) {
        if (map.containsKey(key)) {
            if (map.get(key) instanceof Long) {
                return (Long) map.get(key);
            } else if (map.get(key) instanceof String) {
                // A non-numeric string, including an empty one, makes parseLong throw
                // NumberFormatException.
                return Long.parseLong((String) map.get(key));
            } else if (map.get(key) instanceof Boolean) {

                if ((boolean) map.get(key)) {
                    return new Long(1);
                } else {
                    return new Long(0);
                }
            } else if (map.get(key) != null) {
                return ((Number) map.get(key)).longValue();
            }

        }
        return 0l;

    }


    public String getCurrentTimestamp() {
        // The stamp has 12 digits for year, month, day, hour and minute in Chicago time, so the
        // auth credentials change once per minute.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/Chicago"));

        Date date = new Date(System.currentTimeMillis());

        String currentTimestamp = dateFormat.format(date);

        return currentTimestamp;
    }

    public void loadActionFromCursor(Cursor cursor) {
        // A null cursor is ignored and leaves the action unset, which later stops execute from
        // sending.
        if (cursor != null) {
            getQueryParams().put("action", cursor.getString(cursor.getColumnIndex(WebActions.ACTION_NAME)));
            if (payload == null)
                payload = new HashMap();
            payload.put("last_updated_datetime", cursor.getLong(cursor.getColumnIndex(WebActions.LAST_UPDATE_DATE_TIME)));
            // The cursor is closed here, so callers must not use it afterwards.
            cursor.close();
        }
    }

    public void initForShow(String showId) {
        // An empty show id leaves the query params and payload untouched.
        if (!TextUtils.isEmpty(showId)) {
            // The credentials have the form show_id=<id>&date=<12-digit stamp> and are handed to
            // the token generator.
            String credentials = "show_id=" + showId + "&date=" + getCurrentTimestamp();

            String authToken = AuthTokenGenerator.generate(credentials);

            // The payload is built before the show id and token go into the query params.
            initParams(showId);
            putShowId(showId);

            putAuthToken(authToken);
        }
    }

    void putParam(String key, Object value) {
        deviceParams.put(key, value);
    }

    public void recordResult(StatusCode codeSuccess, Trace traceName) {
        // requestTrace always stops with the given code. A second trace stops too only when one is
        // passed.
        stopWithStatus(requestTrace, codeSuccess);
        if (traceName != null) {

            stopWithStatus(traceName, codeSuccess);
        }

    }

    @Override
    public void onNoContent() {
        super.onNoContent();
        long currentTime = TimeUtils.getCalendar().getTime().getTime();


        long timeDiff = 0l;

        if (show != null) {
            AppLogger.log("Webaction_" + getAction(), getStatusCode() + "****disable**for****current show***webservice");

            // The cool-down is in minutes; 5 gives 300000 ms added to now, which becomes the
            // show's next allowed call time.
            timeDiff = show.getCoolDownTime() * 60000;

            Date date = TimeUtils.getDate(currentTime + timeDiff);
            show.setWebserviceCallDate(date);
            show.setRecordDirty(true);

            ManagedObjectContext.getInstance().save();
        } else {
            AppLogger.log("Webaction_" + getAction(), getStatusCode() + "****disable**for****No show***webservice");

            // Without a show, the fixed delay is 600 seconds, or ten minutes.
            timeDiff = 600l * 1000;

            ExhibitorApp.setCallWebserviceTime(currentTime + timeDiff);
        }

        stopWithStatus(requestTrace, StatusCode.getCodeServerBusy());

        AppLogger.log("Webaction_" + getAction(), "****disable**for*******currentTime" + currentTime + "****timeDiff" + timeDiff + "*****webservice" + (currentTime + timeDiff));
    }

    @Override
    public void executeAsync() {

        StatusCode statusCode;

        // The gate needs an available show, an action and a buildable URI. Failing any of them
        // records a URL error.
        if (FileUploader.isShowAvailable(false, false) && getAction() != null && buildUri() != null) {

            AppLogger.log("Webaction_" + getAction() + "**POst payload*******", payload.toString());
            AppLogger.log("Webaction_" + getAction(), "*********" + buildUri());
            // The body is checked after being set, so an empty payload is caught before sending.
            setBodyParams(payload);

            if (getBodyParams().size() > 0) {
                statusCode = StatusCode.getCodeSuccess();

                recordState(statusCode);
                super.executeAsync();
                return;
            } else {
                statusCode=StatusCode.getCodeEmptyPostData();
            }
        }else {
            statusCode =StatusCode.getCodeUrlError();
        }
        recordState(statusCode);
    }

    @Override
    public void execute() {

        StatusCode statusCode;

        // Same gating and trace handling as executeAsync, but it hands off to super.execute.
        if (FileUploader.isShowAvailable(false, false) && getAction() != null && buildUri() != null) {

            AppLogger.log("Webaction_" + getAction() + "**payload*******", payload.toString());
            AppLogger.log("Webaction_" + getAction(), "*********" + buildUri());
            setBodyParams(payload);

            if (getBodyParams().size() > 0) {
                statusCode = StatusCode.getCodeSuccess();

                recordState(statusCode);
                super.execute();
                return;
            } else {
                statusCode=StatusCode.getCodeEmptyPostData();
            }
        }else {
            statusCode =StatusCode.getCodeUrlError();
        }
        recordState(statusCode);
    }

    @Override
    public void onError() {
        super.onError();
        // Failed requests count toward the in-flight total, so its end broadcast can fire from
        // here.
        onRequestFinished();

        AppLogger.log("Webaction_" + getAction(), "serverrequest*********fails" + getStatusCode());
    }

    @Override
    public void setStatusCode(int statusCode) {
        super.setStatusCode(statusCode);

        // When the response is not parsed as JSON, a 200 status alone stops requestTrace with
        // success.
        if (!isParseJson() && statusCode == 200) {
            recordResult(StatusCode.getCodeSuccess(), null);

        }
    }

    @Override
    public void onSuccess(Object obj) {
        super.onSuccess(obj);
        JsonMap jsonMap = (JsonMap) obj;

        // The whole parsed reply is logged under the request's action.
        AppLogger.log("Webaction_" + getAction(), "*********" + jsonMap.toJsonString());
    }


}
