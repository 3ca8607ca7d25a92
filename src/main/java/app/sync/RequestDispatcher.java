/*
 * Builds and runs the app's server requests through one shared instance. Each public method
 * creates a specific CallbackWebActionRequest subclass, fills it from its arguments and app state,
 * attaches the caller's Callback, and hands it to a new RequestTask. RequestTask runs the
 * request's execute() on a background thread, then calls notifyListener() on the main thread, so
 * the Callback hears back only after the network work has finished. Several methods share one
 * device rule: when StorageAuth finds a policy file, the request is marked as a rented device and
 * carries the saved password as its asset id; otherwise it is marked not rented and uses asset id
 * "0".
 */
package app.sync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.SurveyQuestion;
import com.dranovio.exhibitor.util.AppLogger;
import com.dranovio.exhibitor.util.StorageAuth;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton entry point. Each call builds one CallbackWebActionRequest, attaches the caller's Callback
 * and runs it through a RequestTask.
 */
public class RequestDispatcher {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    private final static String TAG = RequestDispatcher.class.getSimpleName();
    int corePoolSize = 60, maxPoolSize = 80, keepAliveSeconds = 10;
    /**
     * The queue holds up to maxPoolSize (80) tasks; a ThreadPoolExecutor adds threads beyond its
     * 60 core threads only once this queue is full, and it caps them at 80.
     */
    BlockingQueue workQueue = new LinkedBlockingQueue(maxPoolSize);
    Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, workQueue);

    /**
     * An AsyncTask instance can be executed only once, so every dispatch method creates a new
     * RequestTask instead of reusing one.
     */
    private class RequestTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] args) {
            // The raw AsyncTask hands over the array given to execute; every caller in this class
            // passes a CallbackWebActionRequest[], which makes the cast hold.
            return runTask((CallbackWebActionRequest[]) args);
        }

        protected CallbackWebActionRequest runTask(CallbackWebActionRequest... args) {
            // Only the first element is run; each caller passes a one-element array.
            CallbackWebActionRequest request = args[0];
            request.execute();
            return request;
        }

        protected void finishTask(CallbackWebActionRequest taskResult) {
            taskResult.notifyListener();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread with the request that doInBackground returned, so the
            // listener sees the state that execute() left behind.
            finishTask((CallbackWebActionRequest) result);
        }
    }

    /**
     * Builds a QR-scan check: the order id goes to the constructor but is then cleared to "" on
     * the request, the event number becomes the company id, and the scanned code is sent as badge
     * id.
     */
    public void scanQrCode(String eventNumber, String orderId, String barCodeNumber, Callback callback) {
        WebServiceCheck webServiceCheck = new WebServiceCheck(orderId, "", false);
        webServiceCheck.setCompanyId(eventNumber);
        webServiceCheck.setListener(callback);
        webServiceCheck.markNoShow();
        webServiceCheck.setOrderId("");
        webServiceCheck.setActivationType("scan_qr");
        webServiceCheck.setBadgeId(barCodeNumber);

        String assetId = "0";
        // Example: with a policy file present and a saved password, the request is marked rented
        // and that password is its asset id; with no policy file it stays "0".
        if (StorageAuth.hasPolicyFile(ExhibitorApp.getContext())) {
            webServiceCheck.setRentedDevice(true);
            assetId = ExhibitorApp.getSavedPassword();
        } else {
            webServiceCheck.setRentedDevice(false);
        }
        webServiceCheck.setAssetId(assetId);
        new RequestTask().execute(new CallbackWebActionRequest[]{webServiceCheck});
    }


    private void executeWithToken(RegisterDeviceRequest baseRequest, final Callback callback,
                                  InstallationTokenResult instanceIdResult) {
        // A missing token result still sends the registration, with an empty device id.
        String token = instanceIdResult != null ? instanceIdResult.getToken() : "";
        baseRequest.setDeviceId(token);
        baseRequest.setListener(callback);
        new RequestTask().execute(new CallbackWebActionRequest[]{baseRequest});
    }

    /**
     * The callback fires through the success or failure listener. If there is no
     * FirebaseInstallations instance, it is never called.
     */
    public void fetchToken(boolean saveLocally, final Callback callback) {
        if (FirebaseInstallations.getInstance() != null) {
            final RegisterDeviceRequest baseRequest = new RegisterDeviceRequest();
            baseRequest.setPushEnabled(saveLocally);
            // getToken(true) forces a fresh installation token rather than a cached one. The
            // request is only executed from the success listener, so nothing is sent until the
            // token arrives.
            FirebaseInstallations.getInstance().getToken(true).addOnSuccessListener(new OnSuccessListener<InstallationTokenResult>() {
                @Override
                public void onSuccess(InstallationTokenResult instanceIdResult) {
                    executeWithToken(baseRequest, callback, instanceIdResult);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (callback != null) {
                        // On failure no request is sent; the caller gets succeeded=false, no
                        // response, the exception as error and no params.
                        callback.onResult(false, null, e, null);
                    }
                }
            });
        }
    }

    /**
     * Check-in: gotAsset is sent as the badge id, hasBadge decides printer use, and the activate
     * flag is always true here.
     */
    public void sendCheckin(String orderId, String eventNumber, String gotAsset, boolean hasBadge, Callback callback) {
        boolean activate = true;
        ReceiptEntryRequest receiptEntryRequest = new ReceiptEntryRequest(eventNumber, orderId, true);
        receiptEntryRequest.setOrderId(orderId);
        receiptEntryRequest.setListener(callback);

        String assetId = "0";
        if (StorageAuth.hasPolicyFile(ExhibitorApp.getContext())) {
            receiptEntryRequest.setRentedDevice(true);
            assetId = ExhibitorApp.getSavedPassword();
        } else {
            receiptEntryRequest.setRentedDevice(false);
        }
        receiptEntryRequest.setAssetId(assetId);
        receiptEntryRequest.setBadgeId(gotAsset);
        receiptEntryRequest.setActivateFlag(activate);
        receiptEntryRequest.setUsePrinter(hasBadge);
        new RequestTask().execute(new CallbackWebActionRequest[]{receiptEntryRequest});
    }

    public void syncSentContent(Show currentShow, Callback callback) {
        CallbackWebActionRequest request = new SendContentTask(currentShow);
        request.setListener(callback);
        new RequestTask().execute(new CallbackWebActionRequest[]{request});
    }

    /**
     * Sends the pending content e-mails now: the same request as syncSentContent.
     */
    public void sendContentEmail(Show currentShow, Callback callback) {
        syncSentContent(currentShow, callback);
    }

    public void syncShowStatus(Show currentShow, Callback callback) {
        DeviceCheckInWebAction checkInWebAction = new DeviceCheckInWebAction(currentShow);
        checkInWebAction.setCheckedIn(true);
        checkInWebAction.setListener(callback);
        new RequestTask().execute(new CallbackWebActionRequest[]{checkInWebAction});
    }

    public void syncLead(Lead lead, Callback callback, boolean isViewFlag) {

        // The lead's show supplies the duplicate-badge setting, the tracking and event numbers for
        // the survey log, and the survey question lookup.
        Show lead_show = lead.getShow();
        CaptureLeadAction captureLeadAction = new CaptureLeadAction();
        // The badge number is the preferred identifier; the email id is set only when the badge is
        // empty. The contact email is still sent either way, further down.
        if (!TextUtils.isEmpty(lead.getBadgeNumber())) {
            captureLeadAction.setBadgeId(lead.getBadgeNumber());
            captureLeadAction.setContactBadgeId(lead.getBadgeNumber());
        } else {
            captureLeadAction.setEmailId(lead.getEmailAddress());
        }
        captureLeadAction.setLead(lead);
        captureLeadAction.setScanDateTime(lead.getCreatedTime());
        captureLeadAction.setFirstName(lead.getFirstName());
        captureLeadAction.setLastName(lead.getLastName());
        captureLeadAction.setTitle(lead.getLeadTitle());
        captureLeadAction.setCompanyName(lead.getPrimaryCompanyName());
        captureLeadAction.setSecondaryCompany(lead.getSecondaryCompanyName());
        captureLeadAction.setAddress1(lead.getPrimaryAddress());
        captureLeadAction.setAddress2(lead.getSecondaryAddress());
        captureLeadAction.setCity(lead.getCity());
        captureLeadAction.setState(lead.getStateName());
        captureLeadAction.setCountry(lead.getCountry());
        captureLeadAction.setZipcode(lead.getZipCode());

        captureLeadAction.setContactEmailId(lead.getEmailAddress());
        captureLeadAction.setPhoneNumber(lead.getPhoneNumber());
        captureLeadAction.setFaxNumber(lead.getFaxNumber());
        captureLeadAction.setLeadId(lead.getID());


        captureLeadAction.setDuplicateLeadEnabled(lead_show.shouldDuplicateBadge());
        captureLeadAction.setRating(lead.getRating());
        if (!TextUtils.isEmpty(lead.getUid())) {
            captureLeadAction.setUid(lead.getUid());
        }

        // Survey log example: tracking "T1", event 42, badge "B7", uid "u9" start as "T1 | 42 | B7
        // | u9". The action's own survey log text and " | " plus the notes are appended after
        // that.
        String surveyLog = lead_show.getTrackingNumber() + " | " + lead_show.getEventNumber() +
                " | " + lead.getBadgeNumber() + " | " + lead.getUid();

        captureLeadAction.putQualifiers(lead.getQualifiersForLead());
        // Survey answers are added only when the store returns a question list for the show;
        // qualifiers are always added.
        List<SurveyQuestion> surveyQuestions = ManagedObjectContext.getInstance().findSurveyQuestionsForShow(lead_show);
        if (surveyQuestions != null) {
            captureLeadAction.putSurveys(surveyQuestions, lead);
        }

        surveyLog += captureLeadAction.getSurveyLog();

        captureLeadAction.setNotes(lead.getNotes());
        surveyLog += " | " + lead.getNotes();
        captureLeadAction.setSurveyLog(surveyLog);

        captureLeadAction.setListener(callback);

        AppLogger.info(TAG, "<--!!!!!!!!!!!!!!!!!!-->" + captureLeadAction.describe());

        // With isViewFlag the task is placed explicitly on AsyncTask's serial executor, so these
        // lead uploads run one after another.
        if (isViewFlag) {
            AppLogger.debug("Lead Full sync", "Execute on executor---------serial");
            new RequestTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new CallbackWebActionRequest[]{captureLeadAction});
        } else {
            new RequestTask().execute(new CallbackWebActionRequest[]{captureLeadAction});
        }

    }

    public void syncSurveyAnswers(final Callback callback, Show show, boolean updateDenial) {
        // Sends the show's survey answers as an UpdateOrdersRequest.
        CallbackWebActionRequest updateOrdersRequest = new UpdateOrdersRequest(show);
        updateOrdersRequest.setListener(callback);
        new RequestTask().execute(new CallbackWebActionRequest[]{updateOrdersRequest});
    }

    public void sendReceiptRequest(Callback callback, boolean isActivation) {
        // Reads the current show from the app. The event number is turned into a string by
        // concatenation, and the receipt number serves as both the constructor argument and the
        // order id.
        Show show = ExhibitorApp.getCurrentShow();
        ReceiptEntryRequest receiptEntryRequest =
                new ReceiptEntryRequest(show.getEventNumber() + "", show.getReceiptNumber(), false);
        receiptEntryRequest.setOrderId(show.getReceiptNumber());
        receiptEntryRequest.setListener(callback);
        String assetId;
        if (StorageAuth.hasPolicyFile(ExhibitorApp.getContext())) {
            receiptEntryRequest.setRentedDevice(true);
            assetId = ExhibitorApp.getSavedPassword();
        } else {
            receiptEntryRequest.setRentedDevice(false);
            assetId = "0";
        }
        receiptEntryRequest.setAssetId(assetId);
        // isActivation sets both the activate value and the activate flag; printing is always off
        // for this request.
        receiptEntryRequest.setActivate(isActivation);
        receiptEntryRequest.setActivateFlag(isActivation);
        receiptEntryRequest.setUsePrinter(false);
        new RequestTask().execute(new CallbackWebActionRequest[]{receiptEntryRequest});
    }

    public void fetchShowInfo(Show currentShow, Callback callback) {
        // Show info comes from a DemographicWebAction, while fetchShowData below uses
        // ShowInfoWebAction.
        CallbackWebActionRequest request = new DemographicWebAction(currentShow);
        request.setListener(callback);
        new RequestTask().execute(new CallbackWebActionRequest[]{request});
    }

    public void fetchSettings(Show currentShow, Callback callback) {
        // Requests the country list.
        CallbackWebActionRequest request = new CountriesListRequest();
        request.setListener(callback);
        new RequestTask().execute(new CallbackWebActionRequest[]{request});
    }

    public void fetchShowData(Show currentShow, Callback callback) {
        CallbackWebActionRequest request = new ShowInfoWebAction(currentShow);
        request.setListener(callback);
        new RequestTask().execute(new CallbackWebActionRequest[]{request});
    }

    public void uploadSignature(Show currentShow, Callback callback,
                                String signatureData, String leadBadgeNumber,
                                String emailAddress) {
        DeviceProfileWebAction deviceProfileWebAction = new DeviceProfileWebAction(currentShow);
        // The signature data travels in the request's label field, next to the lead's badge and
        // email.
        deviceProfileWebAction.setLabel(signatureData);
        deviceProfileWebAction.setBadgeId(leadBadgeNumber);
        deviceProfileWebAction.setEmailId(emailAddress);
        deviceProfileWebAction.setListener(callback);
        new RequestTask().execute(new CallbackWebActionRequest[]{deviceProfileWebAction});
    }

    public void registerDevice(Show currentShow, Callback callback, boolean activate) {
        PrinterActivation printerActivation = new PrinterActivation();
        // The rented flag follows the policy-file check directly; no asset id is set on this
        // request.
        printerActivation.setRentedDevice(StorageAuth.hasPolicyFile(ExhibitorApp.getContext()));
        printerActivation.setListener(callback);
        printerActivation.setActivated(activate);
        new RequestTask().execute(new CallbackWebActionRequest[]{printerActivation});
    }

    public void requestPasswordReset(String eventNumber, String email, Callback callback) {
        // The event number is passed both to the constructor and as the order id.
        CallbackWebActionRequest getOrdersRequest = new WebActionSyncTask(email, eventNumber, true);
        getOrdersRequest.setOrderId(eventNumber);
        getOrdersRequest.setListener(callback);
        new RequestTask().execute(new CallbackWebActionRequest[]{getOrdersRequest});
    }

    /**
     * A background status push with no callback; it returns silently when there is no current
     * show.
     */
    public void updateCount() {
        Show show = ExhibitorApp.getCurrentShow();
        if (show == null) return;
        AppLogger.debug("updateCount",
                show.isShowFloorOpen() + "----------"
                        + (show.isShouldUpdateCount() && !show.isFuture()));

        // Sent only when the show wants count updates, and it is either not in the future or its
        // floor is open. Example: a future show with shouldUpdateCount true and the floor open
        // still sends.
        if (show.isShouldUpdateCount() && (!show.isFuture() || show.isShowFloorOpen())) {
            DeviceCheckInWebAction webServiceSync = new DeviceCheckInWebAction(show);
            webServiceSync.setListener(null);
            // With a policy file, checked-in is the inverse of the show's smart check-out state;
            // without one it is always false.
            if (StorageAuth.hasPolicyFile(ExhibitorApp.getContext())) {
                webServiceSync.setCheckedIn(!ExhibitorApp.getCurrentShow().isSmartCheckedout());
            } else {
                webServiceSync.setCheckedIn(false);
            }
            new RequestTask().execute(new CallbackWebActionRequest[]{webServiceSync});
        }
    }

    public void reset() {


    }

    public void stop(Callback callback) {

    }

    /**
     * Logs in with user and password: the show number becomes the order id and the badge id is
     * fixed at "0".
     */
    public void login(String showNumber, String email, Callback callback, boolean isLogin) {
        WebServiceCheck webServiceCheck = new WebServiceCheck(email, showNumber, isLogin);
        webServiceCheck.setOrderId(showNumber);
        webServiceCheck.setListener(callback);
        webServiceCheck.setActivationType("user_pass");
        webServiceCheck.setBadgeId("0");
        // Only a real login (isLogin) marks no-show and sets pendingRetry on the check.
        if (isLogin) {
            webServiceCheck.markNoShow();
            webServiceCheck.pendingRetry = true;
        }
        String assetId = "0";
        if (StorageAuth.hasPolicyFile(ExhibitorApp.getContext())) {
            webServiceCheck.setRentedDevice(true);
            assetId = ExhibitorApp.getSavedPassword();
        } else {
            webServiceCheck.setRentedDevice(false);
        }
        webServiceCheck.setAssetId(assetId);
        new RequestTask().execute(new CallbackWebActionRequest[]{webServiceCheck});
    }

    /**
     * Receives every outcome: a success flag, the response object, an error (for example the
     * exception when fetching the token fails), and a parameter map.
     */
    public interface Callback {
        void onResult(boolean succeeded, Object response, Object error,
                      Map params);
    }
}
