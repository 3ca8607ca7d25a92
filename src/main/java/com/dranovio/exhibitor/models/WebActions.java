/*
 * A persisted web action record keyed by action type, show id and receipt number, with an action
 * name and a last-update time. getWebActions finds an existing record by that key, or creates a
 * new one that is marked dirty and saved once. The static strings repeat the column names for use
 * outside the annotations.
 */
package com.dranovio.exhibitor.models;

import orm.Table;
import orm.Column;

@Table(name = "WebActions")
public class WebActions extends HelperSQLObject {

    @Column(name = "actionType")
    public String actionType;

    @Column(name = "actionName")
    public String actionName;

    @Column(name = "show_id")
    public String show_id;

    @Column(name = "receiptNumber")
    public String receiptNumber;

    @Column(name = "last_update_datetime")
    public long last_update_datetime;

    /**
     * Public and not final, so they can be reassigned.
     */
    public static String ACTION_TYPE = "actionType";
    public static String ACTION_NAME = "actionName";
    public static String SHOW_ID = "show_id";
    public static String RECEIPT_NUMBER = "receiptNumber";
    public static String LAST_UPDATE_DATE_TIME = "last_update_datetime";

    public WebActions(ManagedObjectContext context) {
        super(context);
    }

    /**
     * Only getWebActions calls this private factory. last_update_datetime is not set here and
     * stays 0.
     */
    private static WebActions createNewWebActions(ManagedObjectContext context, String actionType, String actionName, String show_id, String receiptNumber) {
        WebActions newWebActions = new WebActions(context);

        newWebActions.setActionType(actionType);
        newWebActions.setActionName(actionName);
        newWebActions.setShow_id(show_id);
        newWebActions.setReceiptNumber(receiptNumber);

        newWebActions.setRecordDirty(true);

        context.addObject(newWebActions);
        context.save();

        return newWebActions;
    }

    /**
     * actionName is not part of the lookup; a found record keeps its stored name even when a
     * different name is passed.
     */
    public static WebActions getWebActions(ManagedObjectContext context, String actionType, String actionName, String show_id, String receiptNumber) {
        WebActions ret = context.findWebActionsByActionType(actionType, show_id, receiptNumber);

        if (ret == null) {
            ret = WebActions.createNewWebActions(context, actionType, actionName, show_id, receiptNumber);
        }

        return ret;
    }

    public String getActionName() {
        return actionName;
    }

    public String getActionType() {
        return actionType;
    }

    public long getLast_update_datetime() {
        return last_update_datetime;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public String getShow_id() {
        return show_id;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setLast_update_datetime(long last_update_datetime) {
        this.last_update_datetime = last_update_datetime;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public void setShow_id(String show_id) {
        this.show_id = show_id;
    }
}
