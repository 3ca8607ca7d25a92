/*
 * Maps one row of the LeadDeviceProfile table: a device label, the time that label was set, a
 * badge id, an email id and a dirty flag, plus a Show reached through the Show_LeadDeviceProfile
 * linker. Callers normally go through getLeadDeviceProfile, which looks the profile up by show and
 * falls back to createLeadDeviceProfile only when none is found. Creation adds and saves the row
 * before linking the show, then saves again, so the link is registered for an object the context
 * already holds. The nested Columns constants repeat the names used in the @Column annotations.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Show_LeadDeviceProfile;
import com.dranovio.exhibitor.TimeUtils;

import java.util.Date;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "LeadDeviceProfile")
public class LeadDeviceProfile extends HelperSQLObject {

    @Column(name = "uid")
    public String uid;
    @Column(name = "labelDate")
    public Date labelDate;
    @Column(name = "deviceLabel")
    public String deviceLabel;
    @Column(name = "dirty")
    public boolean dirty;
    @Column(name = "badge_id")
    public String badge_id;
    @Column(name = "email_id")
    public String email_id;
    /**
     * Not a column: the show is joined through the Show_LeadDeviceProfile linker table, and
     * setShow registers that link with the context.
     */
    @LinkedBy(Show_LeadDeviceProfile.class)
    @Relation
    public Show show;

    public LeadDeviceProfile(ManagedObjectContext context) {
        super(context);
    }

    public String getDeviceLabel() {
        return deviceLabel;
    }

    public void setDeviceLabel(String deviceLabel) {
        this.deviceLabel = deviceLabel;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Date getLabelDate() {
        return labelDate;
    }

    public void setLabelDate(Date labelDate) {
        this.labelDate = labelDate;
    }

    /**
     * The badge number is kept in the badge_id field, so the accessor names differ from the field
     * name.
     */
    public String getExhibitorBadgeNumber() {
        return badge_id;
    }

    public void setExhibitorBadgeNumber(String exhibitorBadgeNumber) {
        this.badge_id = exhibitorBadgeNumber;
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        this.show = show;
        // Besides setting the field, this records the link in the context; createLeadDeviceProfile
        // calls it only after the profile has been added and saved.
        context.addShowForLeadDeviceProfile(show, this);
    }

    public static LeadDeviceProfile createLeadDeviceProfile(ManagedObjectContext context, Show show, String exhibitorBadgeNumber, String deviceLabel) {
        LeadDeviceProfile leadDeviceProfile = new LeadDeviceProfile(context);
        leadDeviceProfile.setDeviceLabel(deviceLabel);
        leadDeviceProfile.setExhibitorBadgeNumber(exhibitorBadgeNumber);
        // The new profile is stamped with the current time and flagged dirty.
        leadDeviceProfile.setLabelDate(TimeUtils.now());
        leadDeviceProfile.setDirty(true);

        context.addObject(leadDeviceProfile);
        context.save();

        leadDeviceProfile.setShow(show);
        context.save();

        return leadDeviceProfile;
    }

    /**
     * The lookup uses the show alone. If a profile exists for the show it is returned unchanged,
     * and the badge number and device label arguments are ignored; they are used only when a new
     * profile is created.
     */
    public static LeadDeviceProfile getLeadDeviceProfile(ManagedObjectContext context, Show show, String exhibitorBadgeNumber, String deviceLabel) {
        LeadDeviceProfile leadDeviceProfile = context.findLeadDeviceProfileByShowID(show);
        if (leadDeviceProfile == null) {
            return createLeadDeviceProfile(context, show, exhibitorBadgeNumber, deviceLabel);
        } else {
            return leadDeviceProfile;
        }
    }

    public String getEmail_id() {
        return email_id;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public static class Columns {
        public static final String UID = "uid";
        public static final String LABEL_DATE = "labelDate";
        public static final String DEVICE_LABEL = "deviceLabel";
        public static final String EXHIBITOR_EMAIL_ID = "email_id";
        public static final String EXHIBITOR_BADGE_NUMBER = "badge_id";
        public static final String DIRTY = "dirty";
    }
}
