/*
 * Holds one event-and-exhibitor record, identified by an event number plus a receipt number,
 * stored through the ORM and looked up or created through a ManagedObjectContext. Server values
 * arrive as text and integer flags: date strings are parsed through one shared formatter, and 1/0
 * integers become booleans that the int getters turn back into 1/0. Status checks compare the
 * stored lead-entry and show-floor windows against TimeUtils.now(). Related leads, content,
 * messages, survey questions and the contact email come from queries on the context. Several
 * display decisions mix this record's flags with app-wide overrides and the app's current show
 * from ExhibitorApp, and a few setters mark the record dirty or save the context.
 */
package com.dranovio.exhibitor.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.exhibitor.AppConstants;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.TimeUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import orm.Column;
import orm.Table;

@Table(name = "Show")
public class Show extends HelperSQLObject implements Parcelable {

    /**
     * One formatter serves every Show, with month/day/year and 24-hour time with seconds. The US
     * locale keeps parsing the same on any device. No time zone is set, so parsed text is read in
     * the default time zone of the JVM.
     */
    private static DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    public boolean alreadyExists = true;
    /**
     * The only value that writeToParcel writes and the Parcel constructor reads back.
     */
    private int mData;
    @Column(name = "activationCount")
    public String activationCount;
    @Column(name = "activation_code")
    public String activation_code;
    @Column(name = "appointmentEndTime")
    public Date appointmentEndTime;
    @Column(name = "appointmentStartTime")
    public Date appointmentStartTime;
    @Column(name = "appointmentsEnabled")
    public boolean appointmentsEnabled;
    @Column(name = "checksumEnabled")
    public boolean checksumEnabled;
    @Column(name = "companyName")
    public String companyName;
    @Column(name = "contactUsInfo")
    public String contactUsInfo;
    @Column(name = "cool_down_time")
    public int cool_down_time;
    @Column(name = "duplicate_lead_flag")
    public boolean duplicate_lead_flag;
    @Column(name = "deleted")
    public boolean deleted;
    @Column(name = "display_email_field")
    public boolean displayEmailField;
    @Column(name = "emailBody")
    public String emailBody;
    @Column(name = "eventNumber")
    public int eventNumber;
    @Column(name = "ext_api_button_title")
    public String ext_api_button_title;
    @Column(name = "exh_hall_end_date")
    public Date exh_hall_end_date;
    @Column(name = "exh_hall_start_date")
    public Date exh_hall_start_date;
    @Column(name = "info")
    public String info;
    @Column(name = "isDeactivated")
    public boolean isDeactivated;
    @Column(name = "isMatchingEnabled")
    public boolean isMatchingEnabled;
    @Column(name = "isDynamicFieldAdded")
    public boolean isDynamicFieldAdded;
    /**
     * A new Show starts at 999, which isUnlimitedOrder() reports as null, and stays there until
     * setUnlimitedOrder stores another value. With 999 at the start, getUnlimitedOrder() returns
     * 999 rather than 0 or 1.
     */
    @Column(name = "isUnlimitedOrder")
    public int isUnlimitedOrder = 999;
    @Column(name = "isPrinterEnabled")
    public boolean isPrinterEnabled;
    @Column(name = "isPrinterPaired")
    public boolean isPrinterPaired;
    @Column(name = "isPrinterPurchased")
    public boolean isPrinterPurchased;
    @Column(name = "isQuickPrintEnabled")
    public boolean isQuickPrintEnabled;
    @Column(name = "isQuickScanEnabled")
    public boolean isQuickScanEnabled;
    @Column(name = "leadCountStatus")
    public long leadCountStatus;
    @Column(name = "literatureEnabled")
    public boolean literatureEnabled;
    @Column(name = "literatureTitle")
    public String literatureTitle;
    @Column(name = "mandate_email")
    public boolean mandateEmail;
    @Column(name = "orderTrackingEnabled")
    public boolean orderTrackingEnabled;
    @Column(name = "orgID")
    public String orgID;
    @Column(name = "override_disabled_show")
    public boolean override_disabled_show;
    @Column(name = "pressReleaseEnabled")
    public boolean pressReleaseEnabled;
    @Column(name = "printerMacAddress")
    public String printerMacAddress;
    @Column(name = "printerName")
    public String printerName;
    @Column(name = "qualifierGroupId")
    public String qualifierGroupId;
    @Column(name = "rating_enabled")
    public boolean rating_enabled;
    @Column(name = "receiptNumber")
    public String receiptNumber;
    @Column(name = "scanMode")
    public String scanMode;
    @Column(name = "scan_lib")
    public String scan_lib;
    @Column(name = "shouldUpdateCount")
    public boolean shouldUpdateCount;
    @Column(name = "showName")
    public String showName;
    @Column(name = "showShortName")
    public String showShortName;
    @Column(name = "signature_enabled")
    public boolean signature_enabled;
    @Column(name = "smartCheckedout")
    public boolean smartCheckedout;
    @Column(name = "startLeadEntryTime")
    public Date startLeadEntryTime;
    @Column(name = "startTime")
    public Date startTime;
    @Column(name = "stopLeadEntryTime")
    public Date stopLeadEntryTime;
    @Column(name = "stopTime")
    public Date stopTime;
    @Column(name = "surveysGroupId")
    public String surveysGroupId;
    @Column(name = "timeZone")
    public String timeZone;
    @Column(name = "trackingNumber")
    public String trackingNumber;
    @Column(name = "userGuideVideoURL")
    public String userGuideVideoURL;
    @Column(name = "userName")
    public String userName;
    @Column(name = "videoEnabled")
    public boolean videoEnabled;
    @Column(name = "ext_api_enabled")
    public boolean ext_api_enabled;
    @Column(name = "ext_api_url")
    public String ext_api_url;
    @Column(name = "webUserId")
    public String webUserId;
    @Column(name = "webUserPwd")
    public String webUserPwd;
    @Column(name = "webservice_call_date")
    public Date webservice_call_date;

    /**
     * Binds to the shared ManagedObjectContext singleton rather than a caller's context, and
     * restores only the single int from the Parcel.
     */
    private Show(Parcel in) {
        super(ManagedObjectContext.getInstance());
        mData = in.readInt();
    }

    /**
     * Builds a bare record without registering it anywhere. createNewShow is the path that also
     * adds the record to the context.
     */
    public Show(ManagedObjectContext context) {
        super(context);
    }

    /**
     * Shorthand for the three-argument form with no type and the sort flag off.
     */
    public static List<Show> showsThatMatchPredicate(String predicate) {
        return showsThatMatchPredicate(predicate, null, false);
    }

    /**
     * Always queries the singleton context, even when the caller works with another
     * ManagedObjectContext.
     */
    public static List<Show> showsThatMatchPredicate(String predicate, String type, boolean isSortComparator) {
        return ManagedObjectContext.getInstance().getAllShowsThatMatchPredicate(predicate, type, isSortComparator);
    }

    /**
     * Sets the ID to 0L and both key fields before addObject, so the object is registered already
     * carrying its event and receipt numbers. The dirty flag is cleared last and explicitly, so
     * the new record starts clean.
     */
    public static Show createNewShow(ManagedObjectContext context, int eventNumber, String receiptNumber) {
        Show s = new Show(context);

        s.setID(0L);
        s.setEventNumber(eventNumber);
        s.setReceiptNumber(receiptNumber);
        s.setRecordDirty(false);
        context.addObject(s);
        return s;
    }

    /**
     * Find-or-create on the event/receipt pair. If no record matches and the receipt is null or ""
     * (TextUtils.isEmpty covers both), the result is null. For example, (42, null) with no match
     * returns null, while (42, "R7") with no match returns a new registered Show.
     */
    public static Show getShow(ManagedObjectContext context, int eventNumber, String receiptNumber) {

        Show res = context.findShowByActivationCode(eventNumber, receiptNumber);

        if (res == null && !TextUtils.isEmpty(receiptNumber)) {
            res = createNewShow(context, eventNumber, receiptNumber);
        }

        return res;
    }

    /**
     * DateFormat.parse may stop before the end of the text, so trailing characters after a valid
     * value are ignored. SimpleDateFormat is lenient by default, so a month field of 13 rolls into
     * the next year instead of failing. Text that cannot be parsed prints the message to standard
     * output and returns null.
     */
    private static Date parseFromDateString(String dateString) {
        try {
            return formatter.parse(dateString);
        } catch (ParseException exception) {
            System.out.println(exception.getMessage());
            return null;
        }
    }

    /**
     * Only exactly 1 maps to true; 0, 2 and -1 all give false. The literature, press-release and
     * video int setters follow the same rule.
     */
    public void setAppointmentsEnabled(int appointmentsEnabled) {
        setAppointmentsEnabled((appointmentsEnabled == 1) ? true : false);
    }

    /**
     * Unparseable text stores null and so clears any earlier date, instead of keeping it. The
     * other String date setters behave the same way.
     */
    public void setExh_hall_end_date(String exh_hall_end_date) {
        setExh_hall_end_date(parseFromDateString(exh_hall_end_date));
    }

    public void setExh_hall_start_date(String exh_hall_start_date) {
        setExh_hall_start_date(parseFromDateString(exh_hall_start_date));
    }

    public void setLiteratureEnabled(int literatureEnabled) {
        setLiteratureEnabled((literatureEnabled == 1) ? true : false);
    }

    public void setPressReleaseEnabled(int pressReleaseEnabled) {
        setPressReleaseEnabled((pressReleaseEnabled == 1) ? true : false);
    }

    /**
     * A null start lead-entry time makes isValidLeadEntryTime, isActive and isFuture all return
     * false.
     */
    public void setStartLeadEntryTime(String startLeadEntryTime) {
        setStartLeadEntryTime(parseFromDateString(startLeadEntryTime));
    }

    /**
     * A null start time makes isShowFloorOpen return false, and it lets isFourMonthsOlder go on to
     * the stopTime check.
     */
    public void setStartTime(String startTime) {
        setStartTime(parseFromDateString(startTime));
    }

    public void setStopLeadEntryTime(String stopLeadEntryTime) {
        setStopLeadEntryTime(parseFromDateString(stopLeadEntryTime));
    }

    public void setStopTime(String stopTime) {
        setStopTime(parseFromDateString(stopTime));
    }

    public void setVideoEnabled(int videoEnabled) {
        setVideoEnabled((videoEnabled == 1) ? true : false);
    }

    /**
     * Read only by shouldDuplicateBadge, when the duplicate-badge override is 0.
     */
    private boolean isDuplicate_lead_enabled() {
        return duplicate_lead_flag;
    }

    /**
     * Plain string concatenation: event 42 with receipt "R7" gives "42_R7", and a null receipt
     * gives "42_null".
     */
    public String eventUniqueID() {
        return this.eventNumber + "_" + this.receiptNumber;
    }

    public String getActivationCount() {
        return activationCount;
    }

    public String getActivation_code() {
        return activation_code;
    }

    public Date getAppointmentStartTime() {
        return appointmentStartTime;
    }

    /**
     * Returns the appointmentEndTime field; the Stop/End naming differs between the accessor and
     * the column.
     */
    public Date getAppointmentStopTime() {
        return appointmentEndTime;
    }

    /**
     * For receipt "R7" this gives "R7.AppointmentUpdateID". Only the receipt number goes in, so
     * two shows that share a receipt but differ in event number get the same key.
     * getContentUpdateIdKey is the one key builder here that also includes the event number.
     */
    public String getAppointmentUpdateIdKey() {
        StringBuffer s = new StringBuffer();
        s.append(getReceiptNumber());
        s.append('.');
        s.append("AppointmentUpdateID");
        return s.toString();
    }

    /**
     * Turns the boolean back into 1 or 0, matching the int overload of setAppointmentsEnabled.
     */
    public int getAppointmentsEnabled() {
        return appointmentsEnabled ? 1 : 0;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Runs the context lookup twice, once to test for null and once to read the email ID. It
     * returns null when no contact email is found.
     */
    public String getContactEmail() {
        if (context.findContactEmailForShow(this) != null) {
            return context.findContactEmailForShow(this).getEmailID();
        } else {
            return null;
        }
    }

    public String getContactUsInfo() {
        return contactUsInfo;
    }

    public List<ShowContent> getContentForShow() {
        return context.findContentForShow(this);
    }

    /**
     * Receipt "R7" with event 42 gives "R7.42.lastUpdateId".
     */
    public String getContentUpdateIdKey() {
        StringBuffer s = new StringBuffer();
        s.append(getReceiptNumber());
        s.append('.');
        s.append(getEventNumber());
        s.append('.');
        s.append("lastUpdateId");
        return s.toString();
    }

    public int getCoolDownTime() {
        return cool_down_time;
    }

    /**
     * Reads this class's own persisted deleted column, not any state in HelperSQLObject.
     */
    @Override
    public boolean getDeleted() {
        return deleted;
    }

    public String getDynamicFieldUpdateIdKey() {
        StringBuffer s = new StringBuffer();
        s.append(getReceiptNumber());
        s.append('.');
        s.append("DynamicUpdateID");
        return s.toString();
    }

    public String getEmailBody() {
        return emailBody;
    }

    public int getEventNumber() {
        return eventNumber;
    }

    public Date getExh_hall_end_date() {
        return exh_hall_end_date;
    }

    public Date getExh_hall_start_date() {
        return exh_hall_start_date;
    }

    public String getExt_api_button_title() {
        return ext_api_button_title;
    }

    public String getExt_api_url() {
        return ext_api_url;
    }

    /**
     * Same shape as the appointment key, such as "R7.GeoRptUpdateID". The hourly, message, profile
     * and ranking keys below differ only in their suffix.
     */
    public String getGeoUpdateIdKey() {
        StringBuffer s = new StringBuffer();
        s.append(getReceiptNumber());
        s.append('.');
        s.append("GeoRptUpdateID");
        return s.toString();
    }

    public String getHourlyUpdateIdKey() {
        StringBuffer s = new StringBuffer();
        s.append(getReceiptNumber());
        s.append('.');
        s.append("HourlyRptUpdateID");
        return s.toString();
    }

    public String getInfo() {
        return info;
    }

    public long getLeadCountStatus() {
        return leadCountStatus;
    }

    public List<Lead> getLeadsForShow() {
        return context.findLeadsForShow(this);
    }

    public int getLiteratureEnabled() {
        return literatureEnabled ? 1 : 0;
    }

    public String getLiteratureTitle() {
        return literatureTitle;
    }

    public String getMessageUpdateIdKey() {
        StringBuffer s = new StringBuffer();
        s.append(getReceiptNumber());
        s.append('.');
        s.append("MessageUpdateID");
        return s.toString();
    }

    public List<ShowMessage> getMessagesForShow() {
        return context.findMessagesForShow(this);
    }

    public String getOrgID() {
        return orgID;
    }

    public int getPressReleaseEnabled() {
        return pressReleaseEnabled ? 1 : 0;
    }

    public String getPrinterMacAddress() {

        return printerMacAddress;
    }

    public String getPrinterName() {

        return printerName;
    }

    public String getProfileUpdateIdKey() {
        StringBuffer s = new StringBuffer();
        s.append(getReceiptNumber());
        s.append('.');
        s.append("ProfileRptUpdateID");
        return s.toString();
    }

    public String getQualifierGroupId() {
        return qualifierGroupId;
    }

    public String getRankingUpdateIdKey() {
        StringBuffer s = new StringBuffer();
        s.append(getReceiptNumber());
        s.append('.');
        s.append("RankingRptUpdateID");
        return s.toString();
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public String getScanMode() {
        return scanMode;
    }

    /**
     * Parses the bracketed, comma-separated scan mode list; entries that are not numbers stay 0.
     */
    public int[] getScanModeArr() {

        // scanMode must be non-null here, because replaceAll on null throws NullPointerException.
        // Brackets and all whitespace are removed first, so "[1, 4, x]" becomes "1,4,x".
        String cleanedScanMode = scanMode.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\s", "");

        // "1,4,x" splits into three entries and ends as [1, 4, 0]. An empty list "[]" leaves "",
        // which splits into one empty entry, so the result is [0].
        String[] ary = cleanedScanMode.split(",");

        int[] result = new int[ary.length];
        // split drops trailing empty strings, so "[,]" yields no entries and an empty result
        // array.
        if (result.length >= 1) {
            for (int i = 0; i < ary.length; i++) {
                try {
                    result[i] = Integer.parseInt(ary[i]);
                } catch (NumberFormatException ex) {
                }
            }
        }

        return result;
    }

    /**
     * Combines all numeric scan modes of the list into one bit mask.
     */
    public int getScanModeFlag() {
        // Needs a non-null scanMode for the same reason as getScanModeArr. "[1, 2, 8]" gives 1|2|8
        // = 11; overlapping values merge, so "[3, 1]" gives 3. Entries that are not numbers add
        // nothing, and "[]" gives 0.
        String cleanedScanMode = scanMode.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\s", "");
        String[] ary = cleanedScanMode.split(",");
        int bitMask = 0;
        for (String s : ary) {
            try {
                int x = Integer.parseInt(s);
                bitMask = bitMask | x;
            } catch (NumberFormatException ex) {

            }
        }
        return bitMask;

    }

    /**
     * The app-wide camera library setting decides the result: 0 returns this show's stored
     * scan_lib, 1 returns "Z", and any other value returns "V". The stored value is used only in
     * the first case.
     */
    public String getScan_lib() {

        if (ExhibitorApp.getScanningCameraLibrary() == 0) {
            return scan_lib;
        } else if (ExhibitorApp.getScanningCameraLibrary() == 1) {
            return "Z";
        } else {
            return "V";
        }
    }

    public String getShowName() {
        return showName;
    }

    public String getShowShortName() {
        return showShortName;
    }

    public Date getStartLeadEntryTime() {
        return startLeadEntryTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getStopLeadEntryTime() {
        return stopLeadEntryTime;
    }

    public Date getStopTime() {
        return stopTime;
    }

    public List<SurveyQuestion> getSurveyQuestionsForShow() {
        return context.findSurveyQuestionsForShow(this);
    }

    public String getSurveysGroupId() {
        return surveysGroupId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public int getUnlimitedOrder() {
        return isUnlimitedOrder;
    }

    public String getUserGuideVideoURL() {
        return userGuideVideoURL;
    }

    public String getUserName() {
        return userName;
    }

    public int getVideoEnabled() {
        return videoEnabled ? 1 : 0;
    }

    public String getWebUserId() {
        return webUserId;
    }

    public String getWebUserPwd() {
        return webUserPwd;
    }

    public Date getWebserviceCallDate() {
        return webservice_call_date;
    }

    public boolean isActivated() {
        return isDeactivated;
    }

    /**
     * Both bounds are strict. With a window from 09:00 to 17:00, a time of 12:00 gives true, and
     * exactly 09:00 or 17:00 gives false. A missing bound also gives false.
     */
    public boolean isActive() {
        Date now = TimeUtils.now();
        if (getStartLeadEntryTime() != null && getStopLeadEntryTime() != null) {

            if (getStartLeadEntryTime().before(now) && getStopLeadEntryTime().after(now)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean isAppointmentsEnabled() {
        return appointmentsEnabled;
    }

    public boolean isChecksumEnabled() {
        return checksumEnabled;
    }

    public boolean isDisplayEmailField() {
        return displayEmailField;
    }

    public boolean isDynamicFieldAdded() {
        return isDynamicFieldAdded;
    }

    public boolean isExt_api_enabled() {
        return ext_api_enabled;
    }

    /**
     * Returns false while the floor is open, before startTime, or when stopTime is null. Otherwise
     * it counts whole days since stopTime, with TimeUnit truncating partial days. A stop 121 days
     * ago gives true, while 120 days and 23 hours counts as 120 and gives false. A stopTime in the
     * future gives a negative difference and so false.
     */
    public boolean isFourMonthsOlder() {
        if (!isShowFloorOpen()) {
            Date now = TimeUtils.now();
            if (startTime != null && now.before(startTime)) {
                return false;
            }

            if (stopTime != null) {
                long difference = now.getTime() - stopTime.getTime();
                long daysDifference = TimeUnit.MILLISECONDS.toDays(difference);
                // Logged at error level under the tag "Show" on every call that reaches a non-null
                // stopTime.
                Log.e("Show", "Show Expired Since *******: " + daysDifference + " days.");
                if (daysDifference > 120L) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Needs both lead-entry bounds to be set, but only compares the start with now. The stop bound
     * is never checked against the start.
     */
    public boolean isFuture() {
        if (isValidLeadEntryTime()) {
            Date now = TimeUtils.now();
            return getStartLeadEntryTime().after(now);
        }
        return false;
    }

    public boolean isLiteratureEnabled() {
        return literatureEnabled;
    }

    public boolean isMandateEmail() {
        return mandateEmail;
    }

    public boolean isMatchingEnabled() {
        return isMatchingEnabled;
    }

    public boolean isOrderTrackingEnabled() {
        return orderTrackingEnabled;
    }

    public boolean isOverrideDisabledShow() {
        return override_disabled_show;
    }

    public boolean isPressReleaseEnabled() {
        return pressReleaseEnabled;
    }

    public boolean isPrinterEnabled() {
        return isPrinterEnabled;
    }

    public boolean isPrinterPaired() {
        return isPrinterPaired;
    }

    public boolean isPrinterPurchased() {
        return isPrinterPurchased;
    }

    public boolean isQuickPrintEnabled() {
        return isQuickPrintEnabled;
    }

    public boolean isQuickScanEnabled() {
        return isQuickScanEnabled;
    }

    public boolean isRating_enabled() {
        return rating_enabled;
    }

    public boolean isShouldUpdateCount() {
        return shouldUpdateCount;
    }

    /**
     * Same strict window test as isActive, but on startTime and stopTime instead of the lead-entry
     * times.
     */
    public boolean isShowFloorOpen() {
        Date now = TimeUtils.now();
        if (getStartTime() != null && getStopTime() != null) {
            if (getStartTime().before(now) && getStopTime().after(now)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean isSignature_enabled() {
        return signature_enabled;
    }

    public boolean isSmartCheckedout() {
        return smartCheckedout;
    }

    /**
     * Returns null while the value is still unset (999).
     */
    public Boolean isUnlimitedOrder() {

        if (isUnlimitedOrder == 999) {
            return null;
        } else if (isUnlimitedOrder == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only that both bounds are set; it does not check that start comes before stop.
     */
    public boolean isValidLeadEntryTime() {
        if (startLeadEntryTime != null && stopLeadEntryTime != null) {
            return true;
        }
        return false;
    }

    /**
     * Receipts are compared with case-sensitive String.equals, and event numbers must be equal
     * too. A null receipt on either side gives false, even when both are null.
     */
    public boolean matchesEventAndExhibitor(Show otherShow) {
        if (otherShow == null) return false;
        if (otherShow.getReceiptNumber() == null) return false;
        if (getReceiptNumber() == null) return false;

        if (otherShow.getReceiptNumber().equals(getReceiptNumber())
                && otherShow.getEventNumber() == getEventNumber()) return true;

        return false;
    }

    public void setActivated(boolean activated) {
        this.isDeactivated = activated;
    }

    public void setActivationCount(String activationCount) {
        this.activationCount = activationCount;
    }

    public void setActivation_code(String activation_code) {
        this.activation_code = activation_code;
    }

    public void setAppointmentStartTime(Date appointmentStartTime) {
        this.appointmentStartTime = appointmentStartTime;
    }

    public void setAppointmentStopTime(Date appointmentEndTime) {
        this.appointmentEndTime = appointmentEndTime;
    }

    public void setAppointmentsEnabled(boolean appointmentsEnabled) {
        this.appointmentsEnabled = appointmentsEnabled;
    }

    public void setChecksumEnabled(boolean checksumEnabled) {
        this.checksumEnabled = checksumEnabled;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setContactUsInfo(String contactUsInfo) {
        this.contactUsInfo = contactUsInfo;
    }

    public void setCoolDownTime(int cool_down_time) {
        this.cool_down_time = cool_down_time;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDisplayEmailField(boolean displayEmailField) {
        this.displayEmailField = displayEmailField;
    }

    public void setDuplicate_lead_flag(boolean duplicate_lead_flag) {
        this.duplicate_lead_flag = duplicate_lead_flag;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
        // Besides this one, only the quick-scan, quick-print, rating, signature and
        // web-service-date setters set the dirty flag. The other setters leave the flag as it is.
        this.setRecordDirty(true);
    }

    public void setEventNumber(int eventNumber) {
        this.eventNumber = eventNumber;
    }

    public void setExh_hall_end_date(Date exh_hall_end_date) {
        this.exh_hall_end_date = exh_hall_end_date;
    }

    public void setExh_hall_start_date(Date exh_hall_start_date) {
        this.exh_hall_start_date = exh_hall_start_date;
    }

    public void setExt_api_button_title(String ext_api_button_title) {
        this.ext_api_button_title = ext_api_button_title;
    }

    public void setExt_api_enabled(boolean ext_api_enabled) {
        this.ext_api_enabled = ext_api_enabled;
    }

    public void setExt_api_url(String ext_api_url) {
        this.ext_api_url = ext_api_url;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsDynamicFieldAdded(boolean newVal) {
        this.isDynamicFieldAdded = newVal;
    }

    public void setLeadCountStatus(long leadCountStatus) {
        this.leadCountStatus = leadCountStatus;

    }

    public void setLiteratureEnabled(boolean literatureEnabled) {
        this.literatureEnabled = literatureEnabled;
    }

    public void setLiteratureTitle(String literatureTitle) {
        this.literatureTitle = literatureTitle;
    }

    public void setMandateEmail(boolean mandateEmail) {
        this.mandateEmail = mandateEmail;
    }

    public void setMatchingEnabled(boolean isMatchingEnabled) {
        this.isMatchingEnabled = isMatchingEnabled;
    }

    public void setOrderTrackingEnabled(boolean orderTrackingEnabled) {
        this.orderTrackingEnabled = orderTrackingEnabled;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public void setPressReleaseEnabled(boolean pressReleaseEnabled) {
        this.pressReleaseEnabled = pressReleaseEnabled;
    }

    public void setOverrideDisabledShow(boolean override_disabled_show) {
        this.override_disabled_show = override_disabled_show;
    }

    public void setPrinterEnabled(boolean isPrinterEnabled) {
        this.isPrinterEnabled = isPrinterEnabled;
    }

    public void setPrinterMacAddress(String printerMacAddress) {
        this.printerMacAddress = printerMacAddress;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setPrinterPaired(boolean isPrinterPaired) {
        this.isPrinterPaired = isPrinterPaired;
    }

    public void setPrinterPurchased(boolean isPrinterPurchased) {
        this.isPrinterPurchased = isPrinterPurchased;
    }

    public void setQualifierGroupId(String qualifierGroupId) {
        this.qualifierGroupId = qualifierGroupId;
    }

    public void setQuickPrintEnabled(boolean isQuickPrintEnabled) {
        this.isQuickPrintEnabled = isQuickPrintEnabled;
        this.setRecordDirty(true);
    }

    public void setQuickScanEnabled(boolean isQuickScanEnabled) {
        this.isQuickScanEnabled = isQuickScanEnabled;
        this.setRecordDirty(true);
    }

    public void setRating_enabled(boolean rating_enabled) {
        this.rating_enabled = rating_enabled;
        // The quick modes are switched off on the app's current show, which need not be this
        // instance. This happens only when getRatingOverride() is 0 and rating is being enabled.
        // Disabling rating never turns the quick modes back on.
        if (ExhibitorApp.getRatingOverride() == 0) {
            if (rating_enabled) {
                // getCurrentShow() is called once for each setter. When the current show is this
                // instance, its own quick flags are switched off and it is marked dirty through
                // those setters.
                ExhibitorApp.getCurrentShow().setQuickScanEnabled(false);
                ExhibitorApp.getCurrentShow().setQuickPrintEnabled(false);
            }
        }
        // Marks this instance dirty, while the current show is marked dirty through its own
        // quick-mode setters.
        this.setRecordDirty(true);
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public void setScanMode(String scanMode) {

        this.scanMode = scanMode;
    }

    public void setScan_lib(String scan_lib) {
        this.scan_lib = scan_lib;
    }

    public void setShouldUpdateCount(boolean shouldUpdateCount) {
        this.shouldUpdateCount = shouldUpdateCount;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setShowShortName(String showShortName) {
        this.showShortName = showShortName;
    }

    public void setSignature_enabled(boolean signature_enabled) {
        this.signature_enabled = signature_enabled;

        // Same pattern as setRating_enabled, but gated on getSignatureOverride() being 0. The change
        // again goes to the current show, not necessarily this one.
        if (ExhibitorApp.getSignatureOverride() == 0) {
            if (signature_enabled) {
                ExhibitorApp.getCurrentShow().setQuickScanEnabled(false);
                ExhibitorApp.getCurrentShow().setQuickPrintEnabled(false);
            }
        }
        this.setRecordDirty(true);
    }

    public void setSmartCheckedout(boolean smartCheckedout) {
        this.smartCheckedout = smartCheckedout;
    }

    public void setStartLeadEntryTime(Date startLeadEntryTime) {
        this.startLeadEntryTime = startLeadEntryTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStopLeadEntryTime(Date stopLeadEntryTime) {
        this.stopLeadEntryTime = stopLeadEntryTime;
    }

    public void setStopTime(Date stopTime) {
        this.stopTime = stopTime;
    }

    public void setSurveysGroupId(String surveysGroupId) {
        this.surveysGroupId = surveysGroupId;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public void setUnlimitedOrder(int isUnlimitedOrder) {
        this.isUnlimitedOrder = isUnlimitedOrder;
    }

    public void setUserGuideVideoURL(String userGuideVideoURL) {
        this.userGuideVideoURL = userGuideVideoURL;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setWebUserId(String webUserId) {
        this.webUserId = webUserId;
    }

    public void setWebUserPwd(String webUserPwd) {
        this.webUserPwd = webUserPwd;
    }

    public void setWebserviceCallDate(Date webservice_call_date) {
        // This setter alone goes on to call save on the context the Show was built with.
        this.webservice_call_date = webservice_call_date;
        this.setRecordDirty(true);
        // Because the save happens right away, storing a web-service call date reaches storage
        // without a separate save step.
        this.context.save();
    }

    public boolean shouldDisplayGDPR() {
        // With getSignatureOverride() at 0, the answer comes from the current show's signature flag,
        // not this instance's. Otherwise it is true only when the override equals GDPR_MODE.
        if (ExhibitorApp.getSignatureOverride() == 0) {
            return ExhibitorApp.getCurrentShow().isSignature_enabled();
        } else return ExhibitorApp.getSignatureOverride() == AppConstants.GDPR_MODE;
    }

    public boolean shouldDisplayRating() {
        // With getRatingOverride() at 0, this show's own rating flag decides. Any other value is
        // true only if it equals CUSTOM_MODE.
        if (ExhibitorApp.getRatingOverride() == 0) {
            return isRating_enabled();
        } else return ExhibitorApp.getRatingOverride() == AppConstants.CUSTOM_MODE;
    }

    public boolean shouldDuplicateBadge() {
        // With getDuplicateBadgeOverride() at 0, this show's duplicate lead flag decides. Otherwise
        // the result is true only for CUSTOM_MODE.
        if (ExhibitorApp.getDuplicateBadgeOverride() == 0) {
            return isDuplicate_lead_enabled();
        } else return ExhibitorApp.getDuplicateBadgeOverride() == AppConstants.CUSTOM_MODE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mData);
    }

    @Override
    public String toString() {
        // Returns null when showName was never set.
        return getShowName();
    }

    /**
     * Android's Parcelable contract looks for this public static CREATOR field. createFromParcel
     * goes through the private constructor, which attaches the singleton context.
     */
    public static final Parcelable.Creator<Show> CREATOR = new Parcelable.Creator<Show>() {

        @Override
        public Show createFromParcel(Parcel in) {
            return new Show(in);
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };

}
