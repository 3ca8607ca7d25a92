package com.dranovio.exhibitor;

import java.io.File;

/**
 * Shared preference keys, storage paths, request codes, error codes and limits.
 */
public abstract class AppConstants {

    /**
     * Typed as Object, so it needs a cast wherever a String is expected.
     */
    public static final Object hasSwitchedSetsKey = "hasSwitchedSets";
    public static String smartPrefix = "Smart";
    /**
     * Example: with '/' as the separator, smartDirPath is "/Smart/" and eventEditV2Path is
     * "/Smart/eventEditV2". These paths are built once at class load, so reassigning smartPrefix
     * or smartDirPath later does not change them.
     */
    public static String smartDirPath = File.separatorChar + smartPrefix + File.separatorChar;
    public static String eventEditV2Path = smartDirPath + "eventEditV2";
    public static String assetIdV2Path = smartDirPath + "assetIDV2";
    public static String eventEditPath = smartDirPath + "eventEdit";
    public static String assetIdPath = smartDirPath + "assetID";

    public static String printerModelSphL300 = "SPH-L300";
    public static String deviceModelSchI535 = "SCH-I535";
    public static String deviceModelSphL710 = "SPH-L710";
    public static String deviceModelSphL710H = "SPH-L710H";

    public static String separator = "_";
    public static String smartAssetIdKey = "smartAssetId";
    public static String smartDeviceCheckedInKey = "smartDeviceCheckedIn";
    public static String printerPairedKey = "printerPaired";
    public static String printerMacAddressKey = "printerMacAddress";
    public static String printerNameKey = "printerName";
    public static String printerAvailableKey = "printerAvailable";
    public static String printerEnableKey = "printerEnable";
    public static String quickPrinterEnableKey = "quickprinterEnable";
    public static String countryListJsonKey = "countryListJson";
    public static String dialogLabel = "Dialog";
    /**
     * These fields are not final, so any code can reassign them and every later reader sees the
     * new value.
     */
    public static int requestCodeFirst = 555;
    public static int requestCodeSecond = 444;
    public static String activationTypeKey = "exhibitor_activation_type";
    public static String firstActivationValue = "first activation";
    public static String additionalLoginKey = "exhibitor_additional_login";
    public static String showPrinterInstructionKey = "show_printer_instruction";
    public static String badgeIdKey = "exhibitor_badge_id";
    public static String emptyString = "";
    public static String insertLeadFailedMessage = "Failed to insert record into lead table";
    /**
     * Both timeouts are 30000 ms, which is 30 seconds.
     */
    public static int connectTimeoutMillis = 30000;
    public static int readTimeoutMillis = 30000;
    public static String errorCodeKey = "error_code";
    public static String errorLedNrf102 = "LED_NRF_102";
    public static String errorLedMrf103 = "LED_MRF_103";
    public static String errorLead = "ERR_LEAD";
    public static String errorEid = "ERR_EID";
    public static String errorLedNoe101 = "LED_NOE_101";
    public static String errorLedFir104 = "LED_FIR_104";
    public static String errorReg = "ERR_REG";
    public static String errorUpd = "ERR_UPD";
    public static String actionCode108 = "ACT_108";
    public static String actionCode107 = "ACT_107";
    public static int batchSize = 500;
    public static String eventNumberKey = "event_number";
    public static String trackingNumberKey = "tracking_number";
    public static String deviceLabelKey = "device_label";
    public static String receiptNumberKey = "receipt_number";
    public static String activationCountKey = "activation_count";
    public static String sleepTimeKey = "SleepTime";
    public static String leadCountStatusKey = "leadCountStatus";
    public static String filterPredicateKey = "filterPredicate";
    public static int pageSize = 100;
    public static String dateRangeErrorMessage = "Start Date should not be greater than End Date";
    public static String itemExtraKey = "itemExtra";
    public static String shouldPromptKey = "shouldPrompt";
    public static String activationReuseStatusKey = "activationReuseStatus";
    public static int requestCodeFirstAction = 348;
    public static int requestCodeSecondAction = 349;
    public static int requestCodeThirdAction = 768;
    public static int requestCodeFourthAction = 102;
    public static String webActionSettingsPrefKey = "webActionSettingsPref";
    public static String gdprEnabledKey = "gdpr_enabled";
    public static String eSignFlagKey = "e_sign_flag";
    public static String ratingEnabledKey = "rating_enabled";
    public static String duplicateBadgeEnabledKey = "duplicate_badge_enabled";
    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static String uploadLeadSignAction = "com.dranovio.exhibitor.action.UPLOAD_LEAD_SIGN";
    public static int typeOne = 1;
    public static int typeTwo = 2;
    public static int stateOne = 1;
    public static int stateTwo = 2;
    public static boolean flagDefault = false;

    /*
     * Names the rest of the app reads. Where a name stands for a value above, or where one thing
     * is written under one name and read under another, the name is given that same value.
     */

    // Settings preference keys (ExhibitorApp). The per-show ones follow
    // getShowKeyPrefix(): event, keySeparator, receipt, keySeparator.
    public static String keySeparator = "~";
    public static String savedEntryKey = smartAssetIdKey;
    public static String deviceCheckedInKey = smartDeviceCheckedInKey;
    public static String flagKey = (String) hasSwitchedSetsKey;
    public static String signatureOverrideKey = eSignFlagKey;
    public static String ratingOverrideKey = ratingEnabledKey;
    public static String duplicateBadgeOverrideKey = duplicateBadgeEnabledKey;
    public static String gdprSettingKey = gdprEnabledKey;
    // Stored values of the three per-show overrides above (0 = use the show's own setting).
    public static int GDPR_MODE = modeOne;
    public static int CUSTOM_MODE = modeTwo;

    // Storage: backups, request logs and the app folder share one folder under the storage root.
    public static String BACKUP_FOLDER = smartPrefix;
    public static String APP_FOLDER_NAME = BACKUP_FOLDER;
    public static String APP_DIRECTORY = BACKUP_FOLDER;
    public static String POLICY_FILE_NAME = eventEditV2Path;
    public static String ENCODED_POLICY_FILE_NAME = eventEditPath;
    public static String ASSET_ID_FILE_NAME = assetIdV2Path;
    public static String ENCODED_ASSET_ID_FILE_NAME = assetIdPath;

    // Server protocol: request and reply keys and codes.
    public static String LABEL = deviceLabelKey;
    public static String CAPTURE_LEAD_SERVICE = "captureLead";
    public static String CAPTURE_LEAD_REQUEST_TYPE = "lead";
    public static String KEY_REQUEST_ACTION = "request_action";
    public static String ACTION_NEW = "new";
    public static String ACTION_UPDATE = "update";
    public static String ACTION_DELETE = "delete";
    public static String RESPONSE_CODE_NOT_FOUND = errorLedNrf102;
    public static String RESPONSE_CODE_UNKNOWN = errorLedFir104;
    // Both names are compared with one error code of the activation check, so they are equal.
    public static String TOUR_ERROR_CODE = actionCode107;
    public static String TOUR_STATUS_CODE = TOUR_ERROR_CODE;

    // FileSyncService action run by the daily upload alarm (lead signatures).
    public static String ACTION_UPLOAD = uploadLeadSignAction;

    // Intent extras. Activation passes ACTIVATE_LOGIN_METHOD = ACTIVATE_METHOD_RFID, the activation
    // data, SELECT_PRINTER and EXTRA_ORIGIN = ORIGIN_DEVICE_PROFILE to the pairing screen, which
    // reads them as EXTRA_CALLER = CALLER_DEVICE_PROFILE, EXTRA_ITEMS and EXTRA_PRINTER_ENABLED and
    // hands them on to the device profile screen (EXTRA_ARGS); that origin opens the dashboard.
    // The activation result's SELECT_PRINTER is read as EXTRA_DEVICE_PAIR.
    public static String ACTIVATE_LOGIN_METHOD = "activate_login_method";
    public static String ACTIVATE_METHOD_RFID = "rfid";
    public static String ACTIVATION_RESULT_DATA = "activation_result_data";
    public static String SELECT_PRINTER = "select_printer";
    public static String EXTRA_CALLER = ACTIVATE_LOGIN_METHOD;
    public static String CALLER_DEVICE_PROFILE = ACTIVATE_METHOD_RFID;
    public static String EXTRA_ITEMS = ACTIVATION_RESULT_DATA;
    public static String EXTRA_ARGS = ACTIVATION_RESULT_DATA;
    public static String EXTRA_PRINTER_ENABLED = SELECT_PRINTER;
    public static String EXTRA_DEVICE_PAIR = SELECT_PRINTER;
    public static String EXTRA_ORIGIN = "origin";
    public static String ORIGIN_DEVICE_PROFILE = "device_profile";
    public static String ORIGIN_SETTINGS = "settings";
    public static String EXTRA_RESUME_LAST = "resume_last";
    public static String EXTRA_SHOW_NAV = "show_nav";
    public static String EXTRA_SEARCH_TEXT = "search_text";
    public static String EXTRA_START_MODE = "start_mode";
    public static String START_MODE_SCAN = "scan";
    public static String SELECTION = "SELECTION";
    // The printer timeout broadcast puts the retry label under one name and is read under the other.
    public static String EXTRA_TIMEOUT_LABEL = "timeout_label";
    public static String PRINTER_NAME = EXTRA_TIMEOUT_LABEL;
    // FilterActivity returns its clause under FILTER_QUERY with result code FILTER_RESULT_CODE;
    // LeadListFragment reads FILTER_CLAUSE_KEY when the result code is FILTER_REQUEST_CODE.
    public static String FILTER_CLAUSE_KEY = filterPredicateKey;
    public static String FILTER_QUERY = FILTER_CLAUSE_KEY;
    public static String INVALID_DATE_RANGE_MESSAGE = dateRangeErrorMessage;

    // Request and result codes.
    public static int FILTER_REQUEST_CODE = requestCodeFirstAction;
    public static int FILTER_RESULT_CODE = FILTER_REQUEST_CODE;
    public static int SEND_MAIL_REQUEST_CODE = requestCodeSecondAction;
    public static int REQUEST_ENABLE_BLUETOOTH = requestCodeThirdAction;
    public static int RESULT_EMAIL_CHANGED = 1;
    // Print job statuses sent to the print result receiver; a failed job is RESULT_FAILED there.
    public static int PRINT_STATUS_PRINTING = stateOne;
    public static int PRINT_STATUS_FAILED = stateTwo;
    public static int RESULT_FAILED = PRINT_STATUS_FAILED;
    // "lead_already_added" extra of the contact screen (FilterConstants.LEAD_NOT_ALREADY_ADDED
    // is the other value).
    public static int LEAD_ALREADY_ADDED = typeOne;
    public static int SHOW_ALREADY_ADDED_ALERT = LEAD_ALREADY_ADDED;

    public static int MAX_NOTES_LENGTH = 1000;
    public static boolean appointmentsSyncEnabled = true;
}
