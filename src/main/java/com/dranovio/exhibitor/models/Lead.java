/*
 * Models a captured lead as an ORM-mapped row tied to one show, with contact fields, status flags
 * and links to qualifiers and survey answers. The static getLead overloads look a lead up by badge
 * number or email unless the show allows duplicate badges; otherwise they call getLeadCount to
 * number duplicates, and createNewLead then builds, links and saves the record. Edits are tracked
 * three ways that callers keep in step: contentUpdateFlag collects bits for what changed,
 * syncStatus moves between the LeadSyncStatus values, and needsTobeBackedUp can queue a backup
 * job. Most plain setters only assign the field, so callers must save the context afterwards.
 * addContentUpdateFlag, resetContentUpdateFlag, setPrintStatus, setNeedsTobeBackedUp and the two
 * selection methods call save themselves, except on addContentUpdateFlag's new-lead path.
 */
package com.dranovio.exhibitor.models;

import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.dranovio.exhibitor.BackupAlarmService;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.R;
import com.dranovio.exhibitor.models.linkers.Show_Lead;
import com.dranovio.exhibitor.util.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "Lead")
public class Lead extends HelperSQLObject {
  /**
   * Bit values that are ORed into contentUpdateFlag. The change bits from 1 to 16 combine, so
   * QUALIFIERS plus NOTES gives 2 | 8 = 10. NEW_LEAD_FLAG and UPDATE_APP_FLAG act as markers that
   * addContentUpdateFlag drops when one of them is the only value held.
   */
  public static final int NO_UPDATE_FLAG = 0;
  public static final int CONTACT_INFO_UPDATE_FLAG = 1;
  public static final int QUALIFIERS_UPDATE_FLAG = 2;
  public static final int SURVEYS_UPDATE_FLAG = 4;
  public static final int NOTES_UPDATE_FLAG = 8;
  public static final int RATING_UPDATE_FLAG = 16;
  public static final int NEW_LEAD_FLAG = 2048;
  public static final int UPDATE_APP_FLAG = 4096;

  @Column(name = "city")
  public String city;

  @Column(name = "country")
  public String country;

  @Column(name = "createdTime")
  public Date createdTime;

  @Column(name = "emailAddress")
  public String emailAddress;

  @Column(name = "faxNumber")
  public String faxNumber;

  @Column(name = "firstName")
  public String firstName;

  @Column(name = "lastName")
  public String lastName;

  @Column(name = "phoneNumber")
  public String phoneNumber;

  @Column(name = "primaryAddress")
  public String primaryAddress;

  @Column(name = "primaryCompanyName")
  public String primaryCompanyName;

  @Column(name = "secondaryAddress")
  public String secondaryAddress;

  @Column(name = "secondaryCompanyName")
  public String secondaryCompanyName;

  @Column(name = "stateName")
  public String stateName;

  @Column(name = "leadTitle")
  public String leadTitle;

  /**
   * Moved by handleSyncError, handleSyncSuccess and markAsNeedsToSync; the switch-based methods
   * below need it to be non-null.
   */
  @Column(name = "syncStatus")
  public LeadSyncStatus syncStatus;

  @Column(name = "zipCode")
  public String zipCode;

  @Column(name = "notes")
  public String notes;

  /**
   * Holds a PrintStatus ordinal written by setPrintStatus and read back through getPrintStatus.
   */
  @Column(name = "needToPrint")
  public int needToPrint;

  @Column(name = "badgeNumber")
  public String badgeNumber;

  /**
   * Zero when no other lead of the show shared the badge or email at creation; otherwise the
   * lead's 1-based place among those leads, as assigned by getLead and getLeadCount.
   */
  @Column(name = "duplicateOrder")
  public int duplicateOrder;

  @Column(name = "hasMatchedExhibitors")
  public boolean hasMatchedExhibitors;

  @Column(name = "hasSurveyAnswers")
  public boolean hasSurveyAnswers;

  @Column(name = "hasQualifiers")
  public boolean hasQualifiers;

  @Column(name = "hasOrders")
  public boolean hasOrders;

  @Column(name = "uid")
  public String uid;

  @Column(name = "rating")
  public int rating;


  /**
   * Each newly constructed object starts at UPDATE_APP_FLAG, so the first addContentUpdateFlag
   * call decides whether the value becomes NEW_LEAD_FLAG or a set of change bits.
   */
  @Column(name = "contentUpdateFlag")
  public int contentUpdateFlag = UPDATE_APP_FLAG;

  @Column(name = "hasContent")
  public boolean hasContent;

  @Column(name = "needsTobeBackedUp")
  public boolean needsTobeBackedUp;


  @Column(name = "deleted")
  public boolean deleted;

  @Column(name = "ordersSyncStatus")
  public boolean ordersSyncStatus;

  @Column(name = "signatureUploaded")
  public boolean signatureUploaded;

  @Column(name = "hasSignature")
  public boolean hasSignature;

  @Column(name = "leadExtAPIUrl")
  public String leadExtAPIUrl;

  /**
   * setShow does not assign this field; it asks the context to link the lead and the show through
   * the link class.
   */
  @Relation
  @LinkedBy(Show_Lead.class)
  public Show show;

  public Lead(ManagedObjectContext context) {
    super(context);
  }

  /**
   * Static Method to create new Lead Show: Show for which Lead is created
   * badgeNumber: BADGE Number provided by user emailAddress: email address
   * provided by user leadFirstName: First name provided by user leadSurname:
   * SurName provided by user createdTime: Created time
   *
   * @return Lead
   */
  public static Lead createNewLead(ManagedObjectContext moc, Show show,
                                   String badgeNumber, String emailAddress, String leadFirstName,
                                   String leadSurname, Date createdTime, int duplicateOrder) {
    // Create new Lead record and add it to context
    Lead newLead = null;
    // Create new Lead record and add it to context
    newLead = new Lead(moc);
    newLead.setID(0L);

    // Set the order of Lead duplicate
    newLead.setDuplicateOrder(duplicateOrder);
    newLead.setCreatedTime(createdTime);

    // Set badge number and email
    newLead.setBadgeNumber(badgeNumber);
    newLead.setEmailAddress(emailAddress);

    // Set Lead First name and Surname
    if (leadFirstName != null)
      newLead.setFirstName(leadFirstName);

    if (leadSurname != null)
      newLead.setLastName(leadSurname);

    // Set Lead Sync Status
    newLead.setSyncStatus(LeadSyncStatus.LeadSyncStatus_NeverSynced);
    // The lead is added and saved once with its identity fields. Then the summary flags, content
    // flag, show link and backup flag are set, and the second save persists them.
    moc.addObject(newLead);
    moc.save();

    // These summary flags start false; the two selection methods below recompute hasQualifiers and
    // hasSurveyAnswers when selections change.
    newLead.setHasOrders(false);
    newLead.setHasQualifiers(false);
    newLead.setHasSurveyAnswers(false);


    // Add flag representing new Lead is created
    newLead.addContentUpdateFlag(NEW_LEAD_FLAG);
    newLead.setShow(show);

    // setNeedsTobeBackedUp saves, and when the app is in the foreground it queues a backup job
    // covering this new lead.
    newLead.setRecordDirty(true);
    newLead.setNeedsTobeBackedUp(true);
    moc.save();

    // Return the new created Lead
    return newLead;
  }

  /**
   * @param show    show for which we want Lead
   * @param leadBadgeNumber   Lead BageNumber provided by user
   * @return Lead
   */
  public static Lead getLead(ManagedObjectContext moc, Show show,
                             String leadBadgeNumber, String leadFirstName, String leadSurname,
                             Date createdTime) {
    // Find Lead from Local DB which belong to passed show and have same
    // BadgeNumber
    Lead lead = null;
    // Find the Lead based on Badge Number for single Lead duplicate

    if (!show.shouldDuplicateBadge())
      lead = moc.findLeadByBadgeNumber(leadBadgeNumber, show);
    // If Lead not found than create new Lead

    if (lead == null) {
      // Get the total number of Leads match requested Badge Number

      // Get order number for new Lead
      int order = getLeadCount(show, leadBadgeNumber, "");

      // Create the new Lead
      lead = createNewLead(
              moc,
              show,
              leadBadgeNumber,
              null, //leadEmailAddress
              leadFirstName,
              leadSurname,
              createdTime,
              (order > 0) ? (order + 1) : order);
      // The created lead's order comes from getLeadCount's count n of leads in the show with this
      // badge: 0 stays 0 and n becomes n + 1. For example, with one earlier match that lead is
      // renumbered to 1 inside getLeadCount and this one gets 2. If the show allows duplicate
      // badges the lookup is skipped, so every call creates a lead. The email passed is null, so
      // only the badge is matched.
      return lead;
    } else {
      // Return existing Lead
      return lead;
    }
  }

  /**
   * @param show    show for which we want Lead
   * @param leadBadgeNumber   Lead BageNumber provided by user
   * @param leadEmailAddress Lead emailaddress if badge number is not included
   * @return Lead
   */
  public static Lead getLead(ManagedObjectContext moc, Show show,
                             String leadBadgeNumber, String leadEmailAddress, String leadFirstName, String leadSurname,
                             Date createdTime) {
    // Find Lead from Local DB which belong to passed show and have same
    // BadgeNumber or emailaddress
    Lead lead = null;
    // Find the Lead based on Badge Number, or on email address when no
    // Badge Number is given, for single Lead duplicate

    if (!show.shouldDuplicateBadge()) {
      // When duplicate badges are not allowed, a null or empty badge switches the lookup to the
      // email address, because TextUtils.isEmpty treats null and empty alike.
      if (TextUtils.isEmpty(leadBadgeNumber))
        lead = moc.findLeadByEmailAddress(leadEmailAddress, show);
      else
        lead = moc.findLeadByBadgeNumber(leadBadgeNumber, show);
    }
    // If Lead not found than create new Lead

    if (lead == null) {
      // Get the total number of Leads match requested Badge Number, or
      // Emailaddress when no Badge Number is given
      String badgeToMatch = "";
      // Exactly one key is used for counting: the badge when one is given, else the email. The
      // other key is left empty so that getLeadCount skips it.
      String emailToMatch;
      if (!TextUtils.isEmpty(leadBadgeNumber)) {
        emailToMatch = "";
        badgeToMatch = leadBadgeNumber;
      } else {
        emailToMatch = leadEmailAddress;
      }

      // Get order number for new Lead
      int order = getLeadCount(show, badgeToMatch, emailToMatch);

      // Create the new Lead
      lead = createNewLead(
          moc,
          show,
          leadBadgeNumber,
          leadEmailAddress,
          leadFirstName,
          leadSurname,
          createdTime,
          (order > 0) ? (order + 1) : order);
      // Numbering works as in the badge-only overload, so two earlier leads with this email give
      // order 3. The created lead keeps both badge and email as passed, including the one not used
      // for matching.
      return lead;
    } else {
      // Return existing Lead
      return lead;
    }
  }

  /**
   * Only null and zero length count as blank; a string made of spaces does not.
   */
  private static boolean isNullOrBlank(String param) {
    return param == null || param.length() == 0;
  }

  /**
   * Static method to get Lead List that match requested predicate
   *
   * @param show    Show for which Lead is needed
   * @param searchText   Search text
   * @param filterText   filter text
   * @param isMemoID     memoID
   */
  public static List<Lead> leadsThatMatchPredicate(Show show, String searchText,
                                                   String filterText, boolean isMemoID) {
    // Uses the shared context instance rather than one from the caller, and leaves all search and
    // filter logic to it.
    ManagedObjectContext moc = ManagedObjectContext.getInstance();

    // Get All the Lead that belong to passed Show from Local Database
    List<Lead> leadList = moc.getAllLeadsThatMatchPredicate(show,
        searchText, filterText, isMemoID);

    // Return the List containing Lead match performed search
    return leadList;
  }

  /**
   * @param show    Show for which Lead are needed
   * @param searchText   Search text
   * @return List of Lead match performed search
   */
  public static List<Lead> leadsThatMatchPredicate(Show show,
                                                   String searchText) {
    // Delegates with a null filter and isMemoID set to false.
    return leadsThatMatchPredicate(show, searchText, null, false);
  }

  public void setSyncStatus(LeadSyncStatus syncStatus) {
    this.syncStatus = syncStatus;
  }

  public void setSyncStatus(int status) {
    // Maps an integer back by enum ordinal, so 0 to 3 give NeverSynced, NeedsResync, InvalidId and
    // Synced. Any other value throws ArrayIndexOutOfBoundsException.
    this.syncStatus = LeadSyncStatus.values()[status];
  }

  /**
   * @param show  Show for which Lead is needed
   * @param badgeNumber  Badgenumber
   * @param email Leads email
   * @return int
   */
  public static int getLeadCount(Show show, String badgeNumber, String email) {
    // Scans every Lead the context holds instead of querying by show. It keeps the leads whose
    // show matches the given show on event and exhibitor and that share a key, and it iterates a
    // copied snapshot of the list.
    ManagedObjectContext moc = ManagedObjectContext.getInstance();

    // Get All the Lead from Local Database
    // Making a copy of All the Lead list
    List<Lead> leads = new CopyOnWriteArrayList<Lead>(moc.getListForType(Lead.class));

    // Initialize count variable
    int count = 0;

    List<Lead> matchedLead = new ArrayList<Lead>();

    // Check if there are Leads
    if (leads.size() > 0) {
      // Go through each Lead and check if it matches passed show
      // email and
      // badgeNumber
      for (Lead lead : leads) {
        // A lead counts if the badge key is non-blank and equals its badge, or if the email key
        // and the lead's email are both non-blank and equal. An empty key therefore never matches
        // leads that lack that field.
        if (lead.getShow().matchesEventAndExhibitor(show)) {
          // Check the lead belong to requested show and also match
          // emailAddress and badge number
          if ((!isNullOrBlank(badgeNumber) && badgeNumber
              .equals(lead.getBadgeNumber()))
              || (!isNullOrBlank(email)
              && !isNullOrBlank(lead.getEmailAddress()) && lead
              .getEmailAddress().equals(email))) {
            // Incremental count
            count++;
            matchedLead.add(lead);
          }
        }
      }
    }
    // When exactly one earlier lead matches, it becomes the first duplicate: its order is set to 1
    // and saved, so the lead getLead creates next, with order 2, follows it. With two or more
    // matches their orders are left unchanged.
    if (matchedLead.size() == 1) {
      matchedLead.get(0).setDuplicateOrder(1);
      matchedLead.get(0).setRecordDirty(true);
      ManagedObjectContext.getInstance().save();
    }
    // Return the total duplicate for same Leads
    return count;
  }

  /**
   * Worked cases: from 4096 adding 2048 sets 2048 and returns without marking dirty or saving.
   * From 2048 adding 1 clears to 0 first, giving 1. From 4096 adding 4 clears to 0, giving 4. From
   * 2 adding 8 gives 10. Every path but the first marks the record dirty and saves.
   */
  public void addContentUpdateFlag(int flag) {
    if (this.contentUpdateFlag == NEW_LEAD_FLAG)
      this.contentUpdateFlag = NO_UPDATE_FLAG;
    if (this.contentUpdateFlag == UPDATE_APP_FLAG && flag == NEW_LEAD_FLAG) {
      this.contentUpdateFlag = flag;
      return;
    }
    if (this.contentUpdateFlag == UPDATE_APP_FLAG)
      this.contentUpdateFlag = NO_UPDATE_FLAG;
    this.contentUpdateFlag = this.contentUpdateFlag | flag;
    setRecordDirty(true);
    this.context.save();
  }

  public String getBadgeNumber() {
    return badgeNumber;
  }

  public void setBadgeNumber(String badgeNumber) {
    this.badgeNumber = badgeNumber;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public int getContentUpdateFlag() {
    return contentUpdateFlag;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  @Override
  public boolean getDeleted() {
    return deleted;
  }

  @Override
  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  /**
   * Falls back in order: the names when either one is non-empty, then the badge number, then the
   * email address, which may be null.
   */
  public String getDisplayName() {
    String name = "";
    if (getFirstName() != null && !getFirstName().equals("")
        || getLastName() != null && !getLastName().equals("")) {
      name = name + "";
      if (!isNullOrBlank(getFirstName()))
        name = name + getFirstName();
      if (!isNullOrBlank(getLastName())) {
        name = name + " " + getLastName();
      }
      return name;
    } else if (!isNullOrBlank(getBadgeNumber()))
      return String.valueOf(getBadgeNumber());
    else
      return getEmailAddress();
  }

  public int getDuplicateOrder() {
    return duplicateOrder;
  }

  public void setDuplicateOrder(int duplicateOrder) {
    this.duplicateOrder = duplicateOrder;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public String getFaxNumber() {
    return faxNumber;
  }

  public void setFaxNumber(String faxNumber) {
    this.faxNumber = faxNumber;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public boolean getHasMatchedExhibitors() {
    return hasMatchedExhibitors;
  }

  public void setHasMatchedExhibitors(boolean hasMatchedExhibitors) {
    this.hasMatchedExhibitors = hasMatchedExhibitors;
  }

  public boolean getHasOrders() {
    return hasOrders;
  }

  public void setHasOrders(boolean hasOrders) {
    this.hasOrders = hasOrders;
  }

  public boolean getHasQualifiers() {
    return hasQualifiers;
  }

  public void setHasQualifiers(boolean hasQualifier) {
    this.hasQualifiers = hasQualifier;
  }

  public boolean getHasSurveyAnswers() {
    return hasSurveyAnswers;
  }

  public void setHasSurveyAnswers(boolean hasSurveyAnswer) {
    this.hasSurveyAnswers = hasSurveyAnswer;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getLeadExtAPIUrl() {
    return this.leadExtAPIUrl;
  }

  public void setLeadExtAPIUrl(String leadExtAPIUrl) {
    this.leadExtAPIUrl = leadExtAPIUrl;
  }

  public String getLeadTitle() {
    return leadTitle;
  }

  public void setLeadTitle(String leadTitle) {
    this.leadTitle = leadTitle;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  /**
   * Returns this lead's 1-based position among the non-deleted leads the context lists for the
   * app's current show, not for this lead's own show, or 0 when none passes the badge check. For
   * example, with [deleted, B, this] the deleted entry is skipped and the result is 2.
   */
  public int getOrderOfLeadForThisShow() {
    List<Lead> leads = new ArrayList<Lead>();
    leads = this.context.getAllLeadsThatMatchPredicate(
        ExhibitorApp.getCurrentShow(), "", null, true);
    int index = 0;
    int total = 0;
    while (index < leads.size()) {
      Lead lead = leads.get(index);
      if (!lead.getDeleted()) {
        if (lead.getBadgeNumber() == getBadgeNumber()) {
          total = total + 1;
          return total;
        }
        total = total + 1;
      }
      index = index + 1;
    }
    return 0;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public String getPrimaryAddress() {
    return primaryAddress;
  }

  public void setPrimaryAddress(String primaryAddress) {
    this.primaryAddress = primaryAddress;
  }

  public String getPrimaryCompanyName() {
    return primaryCompanyName;
  }

  public void setPrimaryCompanyName(String companyName) {
    this.primaryCompanyName = companyName;
  }

  /**
   * 0 to 3 map to the first four PrintStatus values. 4, the ordinal of PrintStatus_LeadPrinted,
   * and any other number fall through to PrintStatus_LeadPrinted.
   */
  public PrintStatus getPrintStatus() {
    switch (needToPrint) {
      case 0:
        return PrintStatus.PrintStatus_None;
      case 1:
        return PrintStatus.PrintStatus_LeadNeverPrinted;
      case 2:
        return PrintStatus.PrintStatus_LeadNeedsToPrint;
      case 3:
        return PrintStatus.PrintStatus_LeadPrinting;
      default:
        return PrintStatus.PrintStatus_LeadPrinted;
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setPrintStatus(PrintStatus number) {
    // Stores the ordinal, so the declaration order of PrintStatus must stay aligned with the
    // numbers handled in getPrintStatus.
    this.needToPrint = number.ordinal();
    setRecordDirty(true);
    this.context.save();
  }

  public List<Qualifier> getQualifiersForLead() {
    return context.findQualifiersForLead(this);
  }

  public int getRating() {
    return rating;
  }

  public void setRating(int rating) {
    this.rating = rating;
  }

  public String getSecondaryAddress() {
    return secondaryAddress;
  }

  public void setSecondaryAddress(String secondaryAddress) {
    this.secondaryAddress = secondaryAddress;
  }

  public String getSecondaryCompanyName() {
    return secondaryCompanyName;
  }

  public void setSecondaryCompanyName(String secondaryCompanyName) {
    this.secondaryCompanyName = secondaryCompanyName;
  }

  public Show getShow() {
    return this.show;
  }

  public void setShow(Show show) {
    this.context.addShowToLead(show, this);
  }

  public String getStateName() {
    return stateName;
  }

  public void setStateName(String stateName) {
    this.stateName = stateName;
  }

  public LeadSyncStatus getSyncStatus() {
    return syncStatus;
  }

  public List<SurveyAnswer> getSurveyAnswersForLead(SurveyQuestion question) {
    return context.findSurveyAnswersForLead(this, question);
  }

  public String getUid() {
    // A missing uid reads as an empty string, so callers never get null.
    if (uid == null)
      return "";
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public void handleSyncError() {
    // A lead that never synced, or whose id was already invalid, becomes InvalidId. A synced lead
    // becomes NeedsResync, and NeedsResync stays as it is. Switching on a null status throws
    // NullPointerException.
    switch (syncStatus) {
      case LeadSyncStatus_NeverSynced:
      case LeadSyncStatus_InvalidId:
        syncStatus = LeadSyncStatus.LeadSyncStatus_InvalidId;
        break;
      case LeadSyncStatus_Synced:
        syncStatus = LeadSyncStatus.LeadSyncStatus_NeedsResync;
        break;
      default:
        break;
    }
  }

  public void handleSyncSuccess() {
    // Any earlier state, InvalidId included, becomes Synced.
    syncStatus = LeadSyncStatus.LeadSyncStatus_Synced;
  }

  public boolean hasSyncedBefore() {
    // True only for Synced and NeedsResync, the state that handleSyncError and markAsNeedsToSync
    // move a synced lead into.
    switch (syncStatus) {
      case LeadSyncStatus_Synced:
      case LeadSyncStatus_NeedsResync:
        return true;
      default:
        return false;
    }
  }

  public boolean isHasSignature() {
    return this.hasSignature;
  }

  public void setHasSignature(boolean signatureImageUrl) {
    this.hasSignature = signatureImageUrl;
  }

  public boolean isNeedsTobeBackedUp() {
    return needsTobeBackedUp;
  }

  public void setNeedsTobeBackedUp(boolean needsTobeBackedUp) {
    this.needsTobeBackedUp = needsTobeBackedUp;
    // The flag is saved first. A job is queued only when the flag is set to true while the app is
    // in the foreground; it is marked as not scheduled and uses the job id from the
    // BackupAlarmService integer resource. Setting false only saves.
    this.context.save();
    if (needsTobeBackedUp && ExhibitorApp.isAppInForeground()) {
      Intent serviceIntent = new Intent(ExhibitorApp.getContext(), BackupAlarmService.class);
      serviceIntent.putExtra("IS_SCHEDULED_BACKUP", false);
      JobIntentService.enqueueWork(ExhibitorApp.getContext(), BackupAlarmService.class,
              ExhibitorApp.getContext().getResources().getInteger(R.integer.BackupAlarmService), serviceIntent);
    }
  }


  public boolean isOrdersSyncStatus() {
    return this.ordersSyncStatus;
  }

  public void setOrdersSyncStatus(boolean orderSyncStatus) {
    this.ordersSyncStatus = orderSyncStatus;
  }


  public boolean isSignatureUploaded() {
    return this.signatureUploaded;
  }

  public void setSignatureUploaded(boolean signatureUploaded) {
    this.signatureUploaded = signatureUploaded;
  }

  public void markAsNeedsToSync() {
    // Only Synced changes, because NeverSynced, InvalidId and NeedsResync already count as needing
    // sync in needsToSync.
    switch (syncStatus) {
      case LeadSyncStatus_Synced:
        syncStatus = LeadSyncStatus.LeadSyncStatus_NeedsResync;
        break;
      default:
        break;
    }
  }

  public boolean needsToSync() {
    // Every state except Synced needs a sync, InvalidId included.
    switch (syncStatus) {
      case LeadSyncStatus_Synced:
        return false;
      default:
        return true;
    }
  }

  public void resetContentUpdateFlag() {
    // Clears all bits, markers included, and logs the badge with the new value before saving.
    this.contentUpdateFlag = NO_UPDATE_FLAG;
    AppLogger.log("captureLead", badgeNumber + "***RESET***"
        + getContentUpdateFlag());
    setRecordDirty(true);
    this.context.save();
  }

  public void setHasContent(boolean hasContent) {
    this.hasContent = hasContent;
  }

  public void setSelectedAnswers(List<SurveyAnswer> selectedSurveyAnswers,
                                 SurveyQuestion surveyQuestion) {
    // look through the answers this lead already has for the question, the
    // ones no longer selected are flagged for delete
    List<SurveyAnswer> existingSurveyAnswers = this
        .getSurveyAnswersForLead(surveyQuestion);
    // checks if the data has been modified and gets saved to the context
    // later
    boolean isDataModified = false;

    this.context.save();
    // Answers are compared with List.contains, so the comparison depends on SurveyAnswer equality.
    // Existing answers missing from the selection get their lead link marked deleted, and newly
    // selected ones are linked. For example, existing {A, B} with selected {B, C} deletes A's link
    // and adds C.
    for (SurveyAnswer answer : existingSurveyAnswers) {
      if (!selectedSurveyAnswers.contains(answer)) {
        this.context.findLeadSurveyAnswer(this, answer).setDeleted(true);
        isDataModified = true;
      }
    }

    for (SurveyAnswer answer : selectedSurveyAnswers) {
      if (!existingSurveyAnswers.contains(answer)) {
        this.context.addSurveyAnswerToLead(answer, this);
        isDataModified = true;
      }
    }
    // hasSurveyAnswers is true when something is selected for this question or when the context
    // still reports any survey answer for this lead in the current show, so clearing one question
    // can leave it true.
    if (selectedSurveyAnswers.size() > 0
        || (ManagedObjectContext.getInstance().getAllSurveyAnswersForLead(
        ExhibitorApp.getCurrentShow(), this).size() > 0))
      setHasSurveyAnswers(true);
    else
      setHasSurveyAnswers(false);
    // Sync state, dirty mark, backup and the SURVEYS bit (4) change only when a link was added or
    // deleted; resubmitting the same selection leaves them alone.
    if (isDataModified) {
      markAsNeedsToSync();
      setRecordDirty(true);
      setNeedsTobeBackedUp(true);
      this.addContentUpdateFlag(SURVEYS_UPDATE_FLAG);
    }
    this.context.save();
  }

  public void setSelectedQualifiers(List<Qualifier> selectedQualifiers) {

    this.context.save();

    // Uses the same add-and-delete comparison as setSelectedAnswers, but across all of the lead's
    // qualifiers instead of one question's answers.
    List<Qualifier> existingQualifier = this.getQualifiersForLead();

    boolean isDataModified = false;
    for (Qualifier qualifier : existingQualifier) {
      if (!selectedQualifiers.contains(qualifier)) {
        this.context.findLeadQualifier(this, qualifier).setDeleted(true);
        isDataModified = true;
      }
    }
    // qualifiers which needs to be added
    for (Qualifier qualifier : selectedQualifiers) {
      if (!existingQualifier.contains(qualifier)) {
        this.context.addQualifierToLead(qualifier, this);
        isDataModified = true;
      }
    }

    // On a change the QUALIFIERS bit (2) is ORed in, so a lead already flagged with NOTES (8) ends
    // at 10.
    if (isDataModified) {
      markAsNeedsToSync();
      setRecordDirty(true);
      setNeedsTobeBackedUp(true);
      this.addContentUpdateFlag(QUALIFIERS_UPDATE_FLAG);
    }
    // The record is marked dirty even when nothing changed, unlike in setSelectedAnswers.
    this.setRecordDirty(true);
    // hasQualifiers follows the new selection alone, so an empty list clears it.
    if (selectedQualifiers.size() > 0)
      setHasQualifiers(true);
    else
      setHasQualifiers(false);
    this.context.save();
  }

  public static class Columns {
    public static final String LEAD_IDENT = "lead_ident";

    public static final String BADGE_UNUMBER = "badge_number";

    // ----------------------------------
    // COLUMN NAME
    // ----------------------------------
    public static final String BADGE_NUMBER = "badgeNumber";
    public static final String CITY = "city";
    public static final String COUNTRY = "country";
    public static final String CREATED_TIME = "createdTime";
    public static final String DELETED = "deleted";
    public static final String DUPLICATE_ORDER = "duplicateOrder";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String FAX_NUMBER = "faxNumber";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String LEAD_TITLE = "leadTitle";
    public static final String PRIMARY_ADDRESS = "primaryAddress";
    public static final String PRIMARY_COMPANY_NAME = "primaryCompanyName";
    public static final String SECONDARY_ADDRESS = "secondaryAddress";
    public static final String SECONDARY_COMPANY_NAME = "secondaryCompanyName";
    public static final String STATE_NAME = "stateName";
    public static final String SYNC_STATUS = "syncStatus";
    public static final String NOTES = "notes";
    public static final String ZIP_CODE = "zipCode";
    public static final String NEEDS_TO_BE_BACKEDUP = "needsTobeBackedUp";
    public static final String HAS_CONTENT = "hasContent";
    public static final String NEED_TO_PRINT = "needToPrint";
    public static final String IS_RATING_UPDATED = "is_rating_updated";
    public static final String HAS_MATCHED_EXHIBITORS = "hasMatchedExhibitors";
    public static final String HAS_SURVEY_ANSWERS = "hasSurveyAnswers";
    public static final String HAS_QUALIFIERS = "hasQualifiers";
    public static final String HAS_ORDERS = "hasOrders";
    public static final String HAS_SIGNATURE = "hasSignature";
    public static final String RATING = "rating";
    public static final String SIGNATURE_UPLOADED = "signatureUploaded";
    public static final String ORDERS_SYNC_STATUS = "ordersSyncStatus";
    public static final String UID = "uid";
    public static final String LEAD_EXT_API_URL = "lead_ext_api_url";
  }

  /**
   * Declaration order matters: setPrintStatus stores ordinals 0 to 4 and getPrintStatus reads them
   * back by those numbers.
   */
  public enum PrintStatus {
    PrintStatus_None, PrintStatus_LeadNeverPrinted, PrintStatus_LeadNeedsToPrint, PrintStatus_LeadPrinting, PrintStatus_LeadPrinted,
  }

  /**
   * setSyncStatus(int) reads these by ordinal, so reordering them changes what a stored integer
   * means.
   */
  public enum LeadSyncStatus {
    LeadSyncStatus_NeverSynced, LeadSyncStatus_NeedsResync, LeadSyncStatus_InvalidId, LeadSyncStatus_Synced
  }


  @Override
  public String toString() {
    // Uses the same fallback as getDisplayName, but places a space between the names only when a
    // first name was already added.
    String name = "";
    if (getFirstName() != null && !getFirstName().equals("")
        || getLastName() != null && !getLastName().equals("")) {
      if (getFirstName() != null && !getFirstName().equals(""))
        name = name + getFirstName();
      if (getLastName() != null && !getLastName().equals("")) {
        if (!name.toString().equals("")) {
          name = name + " ";
        }
        name = name + getLastName();
      }
      return name;
    } else if (!isNullOrBlank(getBadgeNumber()))
      return String.valueOf(getBadgeNumber());
    else
      return getEmailAddress();
  }

}
