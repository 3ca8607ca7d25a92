package com.dranovio.exhibitor;

/**
 * Keys and values of the show settings, qualifier updates and lead capture results that the
 * lead screens and the sync classes share. Values that stand for an AppConstants value are
 * taken from there.
 */
public final class FilterConstants {

    private FilterConstants() {
    }

    /** Key of the "true"/"false" flag in a getQualifiers reply that wipes the show's qualifiers. */
    public static final String DELETED = "deleted";

    /** getShowInfo keys of the rating and signature switches. */
    public static final String RATING_ENABLED_KEY = AppConstants.ratingEnabledKey;
    public static final String SIGNATURE_ENABLED_KEY = AppConstants.eSignFlagKey;

    /** Appointment times are checked only while the appointments feature is on. */
    public static final boolean APPOINTMENTS_ENABLED = AppConstants.appointmentsSyncEnabled;

    /** Stored signature override that turns signatures on; the same value as GDPR_MODE. */
    public static final int SIGNATURE_ENABLED = AppConstants.GDPR_MODE;

    /** "lead_already_added" extra of a lead not added before (AppConstants.LEAD_ALREADY_ADDED otherwise). */
    public static final int LEAD_NOT_ALREADY_ADDED = AppConstants.typeTwo;

    /** captureLead error codes of a lead added without a message, or with a server message. */
    public static final String TAG_LEAD_ADDED_SILENTLY = AppConstants.errorLedNoe101;
    public static final String TAG_LEAD_ADDED_WITH_MESSAGE = AppConstants.errorLedMrf103;
}
