/*
 * A persisted outgoing email with recipient, subject, body, sent date, a sending flag and a dirty
 * flag, linked to its SentContent records. The static factory fills the text fields and marks the
 * email dirty before its single save. Sent contents are written through setSentContents and read
 * back per show from the context, not from the field.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.SentEmail_SentContent;

import java.util.Date;
import java.util.List;

import orm.LinkedBy;
import orm.Relation;
import orm.Table;
import orm.Column;

@Table(name = "SentEmail")
public class SentEmail extends HelperSQLObject {

    @Column(name = "emailRecipient")
    public String           emailRecipient;

    @Column(name = "emailSubject")
    public String           emailSubject;

    @Column(name = "emailBody")
    public String           emailBody;

    @Column(name = "sentDate")
    public Date             sentDate;

    @LinkedBy(SentEmail_SentContent.class)
    @Relation
    public List<SentContent> sentContents;

    @Column(name = "isSending")
    public boolean          isSending;

    @Column(name = "dirty")
    public boolean          dirty;

    public SentEmail(ManagedObjectContext context) {
        super(context);
    }

    /**
     * Unlike the other models' factories, the fields are set before addObject, so one save stores
     * them. The sent date is left unset.
     */
    public static SentEmail createNewSentContent(ManagedObjectContext context, String emailRecipient, String emailSubject, String emailBody) {
        SentEmail newSentEmail = new SentEmail(context);
        newSentEmail.setEmailRecipient(emailRecipient);
        newSentEmail.setEmailSubject(emailSubject);
        newSentEmail.setEmailBody(emailBody);
        newSentEmail.setDirty(true);
        context.addObject(newSentEmail);
        context.save();

        return newSentEmail;
    }

    public boolean getDirty() {
        return dirty;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public String getEmailRecipient() {
        return emailRecipient;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    /**
     * Queries the context for the given show instead of returning the sentContents field.
     */
    public List<SentContent> getSentContents(Show show) {
        return context.getSentContentForEmail(show, this);
    }

    public Date getSentDate() {
        return sentDate;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    public void setEmailRecipient(String emailRecipient) {
        this.emailRecipient = emailRecipient;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    /**
     * Changes only the in-memory flag; setSendingWithSave is the variant that persists it.
     */
    public void setSending(boolean isSending) {
        this.isSending = isSending;
    }

    /**
     * Marks the record dirty and saves at once so the sending state is stored immediately.
     */
    public void setSendingWithSave(boolean isSending) {
        this.isSending = isSending;
        this.setRecordDirty(true);
        context.save();
    }

    /**
     * Keeps the list on the object and records each link through the context.
     */
    public void setSentContents( List<SentContent> sentContents ) {
    	this.sentContents = sentContents;
        context.addSentContentForEmail(this.sentContents, this);
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }
}
