/*
 * Maps an email row, holding a selection flag and an email ID, to the Email table and links it to
 * a Show through the Show_Email linker. getEmail looks up the email for a show through the context
 * and falls back to createNewEmail. createNewEmail adds and saves the row first, then links the
 * show, marks the row dirty and saves a second time.
 */
package com.dranovio.exhibitor.models;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "Email")
public class Email extends HelperSQLObject {

    @Column(name = "emailSelected")
    public boolean emailSelected;

    @Column(name = "emailID")
    public String emailID;

    @Relation
    @LinkedBy(Show_Email.class)
    public Show show;

    public Email(ManagedObjectContext context) {

        super(context);
    }

    public static Email createNewEmail(ManagedObjectContext context, Show show, String emailID) {

        Email newEmail = new Email(context);

        newEmail.setEmailID(emailID);

        // addObject and the first save come before setShow, so the show link is recorded only
        // after the context already holds the new object.
        context.addObject(newEmail);
        context.save();

        newEmail.setShow(show);
        newEmail.setRecordDirty(true);
        context.save();

        return newEmail;
    }

    public static Email getEmail(ManagedObjectContext context, Show show, String emailID) {

        Email email = context.findEmailForShow(emailID, show);

        if (email == null)
            email = createNewEmail(context, show, emailID);

        return email;
    }

    public String getEmailID() {

        return emailID;
    }

    public Show getShow() {

        return show;
    }

    public boolean isEmailSelected() {

        return emailSelected;
    }

    public void setEmailID(String emailID) {

        this.emailID = emailID;
    }

    public void setEmailSelected(boolean emailSelected) {

        this.emailSelected = emailSelected;
    }

    /**
     * The show field is not assigned here; the link is handed to the context instead.
     */
    public void setShow(Show show) {

        context.addShowToEmail(show, this);
    }
}
