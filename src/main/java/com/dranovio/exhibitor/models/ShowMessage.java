/*
 * A persisted message for a show with subject, body, time, read and removed flags. Static helpers
 * query messages for a show through the shared context with a where-clause and an optional
 * ordering. numberOfUnreadMessages counts unread messages of the app's current show. getMessage
 * finds a message by show and message id, or creates one that is first saved, then linked to the
 * show and saved again.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.linkers.Show_Message;

import java.util.Date;
import java.util.List;

import orm.LinkedBy;
import orm.Relation;
import orm.Table;
import orm.Column;

@Table(name = "Message")
public class ShowMessage extends HelperSQLObject {
    
    @Column(name = "body")
    public String        body;
    
    @Column(name = "dateTime")
    public Date          dateTime;
    
    public boolean        dirty;
    
    @Column(name = "ID")
    public String        messageID;
    
    @Column(name = "isMessageRemoved")
    public boolean       isMessageRemoved;
    
    @Column(name = "read")
    public boolean       read;
    
    @Column(name = "subject")
    public String        subject;
    
    @LinkedBy(Show_Message.class)
    @Relation
    public Show          show;
    
    // This method returns a list of messages that match the predicate specified
    public static List<ShowMessage> messagesThatMatchPredicate(Show show, String whereString) {
        return messagesThatMatchPredicate(show, whereString, null, false);
    }
    
    // returns a list of messages sorted in the specified format with the ability to order asc or desc
    public static List<ShowMessage> messagesThatMatchPredicate(Show show, String whereString, String order, boolean ascending) {
        return ManagedObjectContext.getInstance().getAllMessagesThatMatchPredicate(show, whereString, order, ascending);
    }
    
    public ShowMessage(ManagedObjectContext context) {
        super(context);
        
    }
    
    /**
     * The new message starts with an ID of 0 and a clean record state before it is added. After
     * the show link, the second save runs without marking the record dirty, unlike the ShowContent
     * and SurveyAnswer factories.
     */
    public static ShowMessage createNewMessage(ManagedObjectContext context, Show show, String messageID) {
        ShowMessage newMessage = new ShowMessage(context);
        
        newMessage.setID(0L);
        newMessage.setMessageID(messageID);
        newMessage.setRecordDirty(false);
        context.addObject(newMessage);
        context.save();
        
        newMessage.setShow(show);
        context.save();
        
        return newMessage;
    }
    
    public static ShowMessage getMessage(ManagedObjectContext context, Show show, String messageID) {
        ShowMessage ret = context.findMessageByMessageID(show, messageID);
        
        if (ret == null) {
            ret = ShowMessage.createNewMessage(context, show, messageID);
        }
        
        return ret;
    }
    
    // This method returns the number of messages that have read == false
    public static int numberOfUnreadMessages() {
        // Returns 0 when no show is current.
        int ret = 0;
        
        if (ExhibitorApp.getCurrentShow() != null) {
            // Read flags are matched as 0 in the where-clause. The ascending flag has no effect
            // when no order column is given.
            ret = ManagedObjectContext.getInstance()
                    .getAllMessagesThatMatchPredicate(ExhibitorApp.getCurrentShow(), "read=0", null, true).size();
        }
        
        return ret;
    }
    
    public String getBody() {
        return body;
    }
    
    public Date getDateTime() {
        return dateTime;
    }
    
    public boolean getDirty() {
        return dirty;
    }
    
    public String getMessageID() {
        return messageID;
    }
    
    public boolean getRead() {
        return read;
    }
    
    public Show getShow() {
        return show;
    }
    
    public String getSubject() {
        return subject;
    }
    
    public boolean isMessageRemoved() {
        return isMessageRemoved;
    }
    
    public void setBody(String body) {
        this.body = body;
    }
    
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
    
    /**
     * Unlike the other setters, this one also marks the whole record dirty.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        setRecordDirty(true);
    }
    
    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }
    
    public void setMessageRemoved(boolean isMessageRemoved) {
        this.isMessageRemoved = isMessageRemoved;
    }
    
    public void setRead(boolean read) {
        this.read = read;
    }
    
    public void setShow(Show show) {
        this.context.addShowToMessage(show, this);
    }
    
    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    /**
     * Returns the subject, which can be null.
     */
    @Override
    public String toString() {
        return getSubject();
    }
    
}
