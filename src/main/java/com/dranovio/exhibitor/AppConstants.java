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
}
