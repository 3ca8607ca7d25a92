/*
 * Represents an appointment row in the Appointment table, mapped by orm annotations onto public
 * fields, with static helpers that look up, create or count appointments through a
 * ManagedObjectContext. Lookups and queries are passed to the context. Creation builds the object
 * with ID 0, marks it dirty and hands it to context.addObject, and no save is made there. The lead
 * is not a column but a relation through the Lead_Appointment linker, set by asking the context to
 * link it.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.linkers.Lead_Appointment;

import java.util.Date;
import java.util.List;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "Appointment")
public class Appointment extends HelperSQLObject {

    /**
     * Existence is decided only by whether the context's lookup by appointment ID returns
     * non-null.
     */
    public static boolean exists(ManagedObjectContext context, String appointmentID) {
        Appointment a = context.findAppointmentByApptID(appointmentID);
        return a != null;
    }



    /**
     * Shorthand for the four-argument form with no sort column and ascending false.
     */
    public static List<Appointment> appointmentsThatMatchPredicate(Show show, String predicate) {
        return appointmentsThatMatchPredicate(show, predicate, null, false);
    }



    /**
     * Always uses the shared ManagedObjectContext instance rather than a caller-supplied one, and
     * passes the predicate text straight to the context query.
     */
    public static List<Appointment> appointmentsThatMatchPredicate(Show show,  String predicate, String sorted, boolean ascending) {
        ManagedObjectContext context =  ManagedObjectContext.getInstance();
        return context.getAllAppointmentsThatMatchPredicate(show, predicate, sorted, ascending);
    }

    @Column(name = "dirty")
    public boolean dirty;

    @Column(name = "endDateTime")
    public Date endDateTime;

    @Column(name = "event_id")
    public Show event;

    @Column(name = "leadCompany")
    public String leadCompany;

    @Column(name = "leadFirstName")
    public String leadFirstName;

    @Column(name = "leadLastName")
    public String leadLastName;

    @Column(name = "location")
    public String location;

    @Column(name = "startDateTime")
    public Date startDateTime;

    @Column(name = "status")
    public int status;

    /**
     * Stored in the column named ID, separate from the numeric row ID set through setID.
     */
    @Column(name = "ID")
    public String appointmentID;

    /**
     * Not a table column; the link lives in the Lead_Appointment linker and is written through the
     * context in setLead.
     */
    @LinkedBy(Lead_Appointment.class)
    @Relation
    public Lead lead;

    public Appointment(ManagedObjectContext context) {
        super(context);
    }

    /**
     * Get-or-create: returns the existing appointment for this ID, otherwise a fresh one that is
     * added to the context but not saved here.
     */
    public static Appointment getAppointment(ManagedObjectContext context, String appointmentID) {
        Appointment a = context.findAppointmentByApptID(appointmentID);
        if (a == null) {
            a = createNewAppointment(context, appointmentID);
        }

        return a;

    }

    /**
     * ID 0 means the object has no database row yet, and CSExhibitorSQL.deleteRecords skips
     * objects whose id is not above 0; the record is flagged dirty before it is added to the
     * context.
     */
    public static Appointment createNewAppointment(ManagedObjectContext context, String appointmentID) {
        Appointment a = new Appointment(context);
        a.setID(0);
        a.setAppointmentID(appointmentID);
        a.setRecordDirty(true);
        context.addObject(a);
        return a;
    }

    /**
     * Unlike the ID overload this one sets no appointment ID; the lead link is made through the
     * context before the object itself is added with addObject.
     */
    public static Appointment createNewAppointment(ManagedObjectContext context, Lead lead) {
        Appointment appt = new Appointment(context);
        appt.setID(0);
        appt.setRecordDirty(true);
        appt.setLead(lead);
        context.addObject(appt);
        return appt;
    }

    /**
     * Counts appointments of the current show whose status is 1. With no current show it returns 0
     * without querying.
     */
    public static int numberOfUnreadAppointments() {
        Show show = ExhibitorApp.getCurrentShow();
        int count = 0;
        if (show != null) {
            ManagedObjectContext context = ManagedObjectContext.getInstance();
            List<Appointment> appointments = context.getAllAppointmentsThatMatchPredicate(show, "status=1", null, true);
            count = appointments.size();
        }

        return count;
    }

    public String getAppointmentID() {
        return appointmentID;
    }

    public boolean getDirty() {
        return dirty;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public Show getEvent() {
        return event;
    }

    public Lead getLead() {
        return lead;
    }

    public String getLeadCompany() {
        return leadCompany;
    }

    public String getLeadFirstName() {
        return leadFirstName;
    }

    public String getLeadLastName() {
        return leadLastName;
    }

    public String getLocation() {
        return location;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setAppointmentID(String appointmentID) {
        this.appointmentID = appointmentID;
    }

    /**
     * Changing the dirty column also flags the whole record dirty, unlike the other setters, which
     * only assign their field.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        this.setRecordDirty(true);
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setEvent(Show event) {
        this.event = event;
    }

    /**
     * Records the link through the context's addLeadToAppointment.
     */
    public void setLead(Lead lead) {
        this.context.addLeadToAppointment(lead, this);
    }

    public void setLeadCompany(String leadCompany) {
        this.leadCompany = leadCompany;
    }

    public void setLeadFirstName(String leadFirstName) {
        this.leadFirstName = leadFirstName;
    }

    public void setLeadLastName(String leadLastName) {
        this.leadLastName = leadLastName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
