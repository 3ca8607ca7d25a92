/*
 * Builds POST requests to a servlet for the current show, or to a fixed config servlet when there
 * is no show, and turns the JSON reply into a success flag, an error message and an error code for
 * a dispatcher callback. The constructor picks the path and fills params. initWithShowId or
 * initWithActivationCode rebuild params with show and device fields and put show_id and a
 * generated auth_token into the query, while loadFromCursor or setAction set the action. execute
 * and executeAsync send only when the show check passes and both an action and a URI exist, or,
 * with checkShowInfo set, when the action matches the stored getShowInfo action; two performance
 * traces started at construction are stopped by the send, error, no-content and status handlers.
 */
package app.sync;

import android.database.Cursor;
import android.text.TextUtils;

import com.dranovio.exhibitor.AppConstants;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.ServiceUrls;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.WebActions;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.AuthTokenGenerator;
import com.dranovio.exhibitor.util.FileUploader;
import com.dranovio.exhibitor.util.PermissionUtils;
import com.dranovio.exhibitor.util.StorageAuth;
import com.dranovio.exhibitor.TimeUtils;
import com.google.firebase.perf.metrics.Trace;

import analytics.TraceAttributesKt;
import analytics.Traces;
import net.jalvovia.ApiRequest;
import json.JsonMap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Subclasses add body values through the package setters after construction; params is the body,
 * and the device map is nested under its "request" key.
 */
public abstract class CallbackWebActionRequest extends ApiRequest {


    /**
     * One US-locale formatter shared by every instance and subclass.
     */
    protected static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    /**
     * Body handed to setBodyParams and also to the callback in notifyListener; initForShow
     * replaces it, so values put before initWithShowId or initWithActivationCode are lost.
     */
    Map params;
    /**
     * Reaches the body only when initForShow nests it under "request"; the no-show constructor
     * branch fills it without adding it to params.
     */
    HashMap deviceParams;
    Show show;
    /**
     * First argument to FileUploader.isShowAvailable in the send gate.
     */
    boolean pendingRetry = false;
    /**
     * When true, a failed send gate falls back to comparing the action with the stored getShowInfo
     * action.
     */
    boolean checkShowInfo = false;
    protected RequestDispatcher.Callback callback;
    /**
     * Stays false unless onSuccess finds a "success" key with an accepted value.
     */
    protected boolean succeeded;
    protected Object errorMessage;
    protected Object errorCode;
    /**
     * Both traces start in the constructor, so each times from construction until a handler stops
     * it.
     */
    protected Trace mainTrace;
    protected Trace altTrace;

    public CallbackWebActionRequest() {
        mainTrace = Traces.startClassLoadTrace(this.getClass());
        altTrace = Traces.startClassRequestTrace(this.getClass());


        // The base URI is fixed here; only the path below depends on whether a show is current.
        setBaseUri(ServiceUrls.getInstance().getServletUri());
        params = new HashMap();
        String path;
        show = ExhibitorApp.getCurrentShow();
        if (show != null) {
            // Runs before the path lookup and fills params, query show_id and auth_token from the
            // show's event number.
            initWithShowId(String.valueOf(show.getEventNumber()));
            path = ManagedObjectContext.getInstance().findWebActionServletName("webServicePath", show);
        } else {
            deviceParams = new HashMap();
            params.put("platform", "Android");
            params.put("protocol_version", 3);
            if (StorageAuth.hasPolicyFile(ExhibitorApp.getContext())) {
                deviceParams.put("rented_device", true);
                deviceParams.put("asset_id", ExhibitorApp.getSavedPassword());
            } else {
                deviceParams.put("rented_device", false);
                deviceParams.put("asset_id", "0");
            }
            // With no show, the body carries only platform and protocol version, and the request
            // goes to the config servlet.
            path = "/mobileWebApp/servlet/mobileWebAppConfigServlet";
        }
        setPath(path);
    }

    private void putRequest(HashMap request) {
        params.put("request", request);
    }

    String getAction() {
        return (String) getQueryParams().get("action");
    }

    private void setAuthToken(String authToken) {
        getQueryParams().put("auth_token", authToken);
    }

    /**
     * Starts fresh maps, so any setter writing into params or deviceParams must run after this.
     * Show fields come from the show field, which initWithActivationCode replaces first; a null
     * show leaves out tracking, order and company ids. A policy file marks the device as rented
     * with the saved password as asset id, otherwise asset id is "0".
     */
    private void initForShow(String showId) {
        params = new HashMap();
        deviceParams = new HashMap();
        params.put("show_id", showId);
        if (show != null) {
            params.put("device_tracking_number", show.getTrackingNumber());
            params.put("order_id", show.getReceiptNumber());
            params.put("company_id", show.getOrgID());
        }

        if (StorageAuth.hasPolicyFile(ExhibitorApp.getContext())) {
            deviceParams.put("rented_device", true);
            deviceParams.put("asset_id", ExhibitorApp.getSavedPassword());
        } else {
            deviceParams.put("rented_device", false);
            deviceParams.put("asset_id", "0");
        }
        params.put("platform", "Android");
        params.put("protocol_version", 3);
        putRequest(deviceParams);
    }

    private void setShowId(String showId) {
        getQueryParams().put("show_id", showId);
    }

    // A URL error ends both traces, any other status only the request trace
    private void logTrace(Traces.StatusCode statusCode) {
        // A success or empty-post status therefore leaves mainTrace running until setStatusCode,
        // onError or onNoContent stops it.
        if (statusCode.getName() == Traces.StatusCode.getCodeUrlError().getName()) {
            TraceAttributesKt.stopWithStatus(altTrace, statusCode);
            TraceAttributesKt.stopWithStatus(mainTrace, statusCode);
        } else {
            TraceAttributesKt.stopWithStatus(altTrace, statusCode);
        }
    }

    /**
     * Only "1", 1L or 1 count as true among strings and numbers, so the string "true" yields
     * false; a Boolean is returned as is, any other type goes through the Boolean cast, and a
     * missing key gives false.
     */
    public boolean getBoolean(JsonMap m, String key) {
        if (m.containsKey(key)) {
            if (m.get(key) instanceof String) {
                return ((String) m.get(key)).equals("1");
            } else if (m.get(key) instanceof Long) {
                return ((Long) m.get(key)).longValue() == 1;
            } else if (m.get(key) instanceof Integer) {
                return ((Integer) m.get(key)).intValue() == 1;
            }
            return (Boolean) m.get(key);
        }
        return false;
    }

    /**
     * A Long is narrowed with intValue, so 4294967297L becomes 1; a non-numeric string throws
     * NumberFormatException; true maps to 1 and false to 0; a missing key gives 0.
     */
    public int getInt(JsonMap m, String key) {
        if (m.containsKey(key)) {
            if (m.get(key) instanceof Integer) {
                return (Integer) m.get(key);
            } else if (m.get(key) instanceof String) {
                return Integer.parseInt((String) m.get(key));
            } else if (m.get(key) instanceof Long) {
                return ((Long) m.get(key)).intValue();
            } else if (m.get(key) instanceof Boolean) {
                return ((Boolean) m.get(key)).booleanValue() ? 1 : 0;
            }
            return (Integer) m.get(key);
        }
        return 0;
    }

    /**
     * Other Number types fall through to longValue, so a Double 2.9 becomes 2.
     */
    public long getLong(JsonMap m, String key) {
        if (m.containsKey(key)) {
            if (m.get(key) instanceof Long) {
                return (Long) m.get(key);
            } else if (m.get(key) instanceof String) {
                return Long.parseLong((String) m.get(key));
            } else if (m.get(key) instanceof Boolean) {
                return ((Boolean) m.get(key)) ? new Long(1) : new Long(0);
            }
            return ((Number) m.get(key)).longValue();
        }
        return 0L;
    }

    /**
     * Twelve digits of year, month, day, hour and minute in the America/Chicago zone; as part of
     * the token text, it makes the auth token change every minute.
     */
    public String getTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public void logToFile(String actionName, String message) {

        if (PermissionUtils.hasStoragePermission())
            writeLogFile(actionName, message);
    }

    /**
     * A false isSuccess() forces failure even if onSuccess set succeeded, but can never turn a
     * failure into success.
     */
    public void notifyListener() {
        if (callback == null)
            return;
        if (!isSuccess()) {
            succeeded = false;
        }
        callback.onResult(succeeded, errorMessage, errorCode, params);
    }

    /**
     * Reads the row the cursor already points at without moving it, and closes the cursor, so
     * callers must position it first and not reuse it afterwards.
     */
    public void loadFromCursor(Cursor cursor) {

        if (cursor == null) {
            return;
        }

        getQueryParams().put("action",
                cursor.getString(cursor.getColumnIndex(WebActions.ACTION_NAME)));
        if (params == null) {
            params = new HashMap();
        }
        params.put("last_updated_datetime",
                cursor.getLong(cursor.getColumnIndex(WebActions.LAST_UPDATE_DATE_TIME)));
        cursor.close();
    }

    public void setAction(String actionName) {
        getQueryParams().put("action", actionName);
    }

    void setCompanyId(String companyId) {
        params.put("company_id", companyId);
    }


    public void setListener(RequestDispatcher.Callback responseListener) {
        this.callback = responseListener;
    }

    void setOrderId(String orderId) {
        params.put("order_id", orderId);
    }


    /**
     * The token text is "show_id=<id>&date=<timestamp>"; an empty or null id leaves params and
     * query untouched.
     */
    public void initWithShowId(String id) {
        if (!TextUtils.isEmpty(id)) {
            String authToken = AuthTokenGenerator.generate("show_id=" + id + "&date=" + getTimestamp());
            initForShow(id);
            setShowId(id);
            setAuthToken(authToken);
            setProtocolVersion(3);
            params.put("platform", "Android");
        }
    }

    /**
     * The activation code takes the place of the show id in the token, the body and the query;
     * show is replaced by the lookup result before initForShow reads it.
     */
    public void initWithActivationCode(String activationCode, String deviceId) {
        if (!TextUtils.isEmpty(activationCode) && !TextUtils.isEmpty(deviceId)) {
            show = ManagedObjectContext.getInstance().findShowByActivationCode(activationCode, deviceId);
            String authtoken = AuthTokenGenerator.generate("show_id=" + activationCode + "&date=" + getTimestamp());
            initForShow(activationCode);
            setShowId(activationCode);
            setAuthToken(authtoken);
            setProtocolVersion(3);
        }
    }

    /**
     * After initForShow this writes into the map nested under "request", so the value is sent;
     * before it, the map is not part of the body.
     */
    void setDeviceParam(String key, Object value) {
        deviceParams.put(key, value);
    }

    void setProtocolVersion(int version) {
        params.put("protocol_version", version);
    }

    /**
     * Stops mainTrace and, if given, one extra trace with the same status; altTrace is left alone.
     */
    public void logTraceEvent(Traces.StatusCode statusCode, Trace trace) {
        TraceAttributesKt.stopWithStatus(mainTrace, statusCode);
        if (trace != null) {
            TraceAttributesKt.stopWithStatus(trace, statusCode);
        }
    }

    /**
     * The file name joins short name, event number, org id, receipt number and device id with
     * underscores and ends in "_Android.log", under the app directory and a folder per short name.
     * Each call appends the message, then the action name, each on its own line; IOExceptions are
     * printed, not thrown.
     */
    public void writeLogFile(String actionName, String message) {
        Show currentShow = ExhibitorApp.getCurrentShow();
        // A rented device is identified by its saved password, any other by the show's tracking
        // number.
        String deviceId = StorageAuth.hasPolicyFile(ExhibitorApp.getContext()) ? ExhibitorApp.getSavedPassword()
                : currentShow.getTrackingNumber();

        String logFileName = currentShow.getShowShortName() + "_" + currentShow.getEventNumber() + "_" + currentShow.getOrgID() + "_" + currentShow.getReceiptNumber() + "_" + deviceId + "_Android.log";

        if (StorageAuth.isExternalStorageMounted()) {
            try {
                File baseDirectory = StorageAuth.getStorageRoot();
                String relativePath = File.separatorChar + AppConstants.APP_DIRECTORY + File
                        .separatorChar + currentShow.getShowShortName() + File.separatorChar + logFileName;
                StorageAuth.getAppDirectory();
                File logFile = new File(baseDirectory, relativePath);

                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                if (logFile.isFile() && logFile.exists()) {
                    FileWriter logWriter = new FileWriter(logFile, true);
                    try {
                        logWriter.write(message + "\n" + actionName + "\n");
                    } finally {
                        logWriter.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNoContent() {

        super.onNoContent();
        // Server reported no content; further web service calls are held back until the computed
        // time.
        long currentTime = TimeUtils.getCalendar().getTime().getTime();
        long timeDiff;

        // Hold off further web service calls for a cool-down period
        if (show != null) {
            AppLogger.log("Webaction_" + getAction(), getStatusCode() + "****disable**for****current show***webservice");
            // Cool-down is in minutes, so 15 gives 15 * 60 * 1000 = 900000 ms after the current
            // time.
            timeDiff = show.getCoolDownTime() * 60 * 1000;
            Date newDate = TimeUtils.getDate(currentTime + timeDiff);
            show.setWebserviceCallDate(newDate);
            show.setRecordDirty(true);
            // The dirty flag and save persist the new call date so it survives beyond this
            // request.
            ManagedObjectContext.getInstance().save();
        } else {
            AppLogger.log("Webaction_" + getAction(), getStatusCode() + "****disable**for****No show***webservice");
            // With no show, a fixed 10 minutes, 600000 ms, is stored app-wide instead.
            timeDiff = 10 * 60 * 1000;
            ExhibitorApp.setCallWebserviceTime(currentTime + timeDiff);
        }

        AppLogger.log("Webaction_" + getAction(), "****disable**for*******currentTime" + currentTime + "****timeDiff" + timeDiff + "*****webservice" + (currentTime + timeDiff));

        TraceAttributesKt.stopWithStatus(mainTrace, Traces.StatusCode.getCodeServerBusy());
    }

    @Override
    public void executeAsync() {

        // The gate needs an available show, an action and a non-null URI; null params still send,
        // but the request trace records an empty-post status.
        if (FileUploader.isShowAvailable(pendingRetry, false) && getAction() != null && buildUri() != null) {

            Traces.StatusCode statusCode = Traces.StatusCode.getCodeSuccess();

            if (params != null) {
                AppLogger.log("Webaction_" + getAction(), "POst before upload ****" + params.toString());

                AppLogger.log("Webaction_" + getAction(), "*****e****" + buildUri());

                setBodyParams(params);
            } else {
                statusCode = Traces.StatusCode.getCodeEmptyPostData();

            }
            // The request trace stops before dispatch, so it measures setup only, not the network
            // call.
            logTrace(statusCode);

            super.executeAsync();
        } else {

            if (checkShowInfo) {

                Cursor cursor = ManagedObjectContext.getInstance().findWebActionServlet("getShowInfo", show);
                if (cursor != null) {


                    // Only the first getShowInfo row is compared with this request's action.
                    if (cursor.moveToFirst()) {

                        String activeActionName = cursor.getString(cursor.getColumnIndex(WebActions.ACTION_NAME));

                        // On a match the body is attached and the request sent even though the
                        // main gate failed.
                        if (getAction() != null && activeActionName != null && activeActionName.equals(getAction())) {
                            setBodyParams(params);
                            logTrace(Traces.StatusCode.getCodeSuccess());
                            super.executeAsync();
                        } else {
                            logTrace(Traces.StatusCode.getCodeUrlError());

                        }
                    } else {
                        logTrace(Traces.StatusCode.getCodeUrlError());
                    }
                    // Every branch that obtained a non-null cursor closes it here.
                    cursor.close();
                } else {
                    logTrace(Traces.StatusCode.getCodeUrlError());
                }
            } else {
                logTrace(Traces.StatusCode.getCodeUrlError());

            }
        }
    }

    @Override
    public void execute() {

        // Same gate and getShowInfo fallback as executeAsync, but synchronous; in the fallback, a
        // mismatch, an empty cursor or a null cursor stops no trace.
        if (FileUploader.isShowAvailable(pendingRetry, false) && getAction() != null && buildUri() != null) {

            Traces.StatusCode statusCode = Traces.StatusCode.getCodeSuccess();

            if (params != null) {
                AppLogger.log("Webaction_" + getAction(), "POst before upload ****" + params.toString());

                AppLogger.log("Webaction_" + getAction(), "****es*****" + buildUri());

                setBodyParams(params);
            } else {
                statusCode = Traces.StatusCode.getCodeEmptyPostData();

            }
            logTrace(statusCode);

            super.execute();
        } else if (checkShowInfo) {

            Cursor cursor = ManagedObjectContext.getInstance().findWebActionServlet("getShowInfo", show);
            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    String activeActionName = cursor.getString(cursor.getColumnIndex(WebActions.ACTION_NAME));

                    if (getAction() != null && activeActionName != null && activeActionName.equals(getAction())) {
                        setBodyParams(params);
                        logTrace(Traces.StatusCode.getCodeSuccess());
                        super.execute();
                    }
                }
                cursor.close();
            }
        }
    }


    @Override
    public void onError() {
        // A nonzero status becomes the trace status name as text, so 500 is recorded as "500";
        // zero is recorded as a connection error.
        if (getStatusCode() != 0) {
            TraceAttributesKt.stopWithStatus(mainTrace, new Traces.StatusCode(Integer.toString(getStatusCode())));

        } else {
            TraceAttributesKt.stopWithStatus(mainTrace, Traces.StatusCode.getCodeConnectionError());

        }

        AppLogger.log("Webaction_" + getAction(), "serverrequest*********fails" + getStatusCode());
    }

    @Override
    public void setStatusCode(int i) {
        super.setStatusCode(i);
        // Only a 200 on a request not set to parse JSON stops mainTrace here.
        if (!isParseJson() && i == 200)
            TraceAttributesKt.stopWithStatus(mainTrace, Traces.StatusCode.getCodeSuccess());
    }

    @Override
    public void onSuccess(Object json) {

        // The reply must be a JSON object; any other top-level value fails this cast.
        JsonMap map = (JsonMap) json;
        errorMessage = map.get("error_message");
        if (map.containsKey("error_code")) {
            errorCode = map.get("error_code");
        }
        AppLogger.log("Webaction_" + getAction(), "*********" + map.toJsonString());

        // Without a "success" key, succeeded keeps its previous value, false by default.
        if (map.containsKey("success")) {
            Long success;
            if (map.get("success") instanceof Long) {
                success = (Long) map.get("success");
            } else if (map.get("success") instanceof String && map.get("success").equals("success")) {
                success = new Long(1);
            } else if (map.get("success") instanceof Boolean && (boolean) map.get("success")) {
                success = new Long(1);
            } else {
                errorMessage = map.get("error_message");
                success = new Long(0);
            }
            // A Long of 2 gives intValue 2, so only 1 means success.
            this.succeeded = success.intValue() == 1;
        }

        if (succeeded) {
            // On success the whole reply map is stored in errorMessage, which the callback
            // receives as its message argument.
            this.errorMessage = map;
        } else {
            // On failure the message is taken from "message", then "error_msg", then
            // "error_message", whichever key appears first in that order.
            if (map.containsKey("message")) {
                this.errorMessage = map.get("message");
            } else if (map.containsKey("error_msg")) {
                this.errorMessage = map.get("error_msg");
            } else {
                this.errorMessage = map.get("error_message");
            }

            if (map.containsKey("error_code")) {
                this.errorCode = map.get("error_code");
            }
        }
    }
}
