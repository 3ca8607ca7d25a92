/*
 * A persisted content item (title, description, id, url, type and order) that belongs to a Show
 * through a link table. getContent finds an item by show and content id, or creates one through
 * the id-only factory. Each factory adds and saves the row first, then links the show, marks the
 * record dirty and saves again.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Show_Content;

import orm.LinkedBy;
import orm.Relation;
import orm.Table;
import orm.Column;

@Table(name = "ShowContent")
public class ShowContent extends HelperSQLObject {

    public static class Columns {
        public static final String UID         = "ID";
        public static final String TITLE       = "title";
        public static final String URL         = "url";
        public static final String TYPE        = "type";
        public static final String ORDER       = "seqOrder";
    }
    
    // creates content with content id, url and title
    public static ShowContent createNewContent(ManagedObjectContext context, Show show, String contentID, String contentURL, String contentTitle) {
        ShowContent newContent = new ShowContent(context);
        newContent.setContentID(contentID);
        newContent.setContentURL(contentURL);
        newContent.setContentTitle(contentTitle);
        context.addObject(newContent);
        context.save();

        newContent.setShow(show);
        newContent.setRecordDirty(true);
        context.save();

        return newContent;
    }

    // creates content with content id only
    public static ShowContent createNewContent(ManagedObjectContext context, Show show, String contentID) {
        ShowContent newContent = new ShowContent(context);
        newContent.setContentID(contentID);
        context.addObject(newContent);
        context.save();

        newContent.setShow(show);
        newContent.setRecordDirty(true);
        context.save();

        return newContent;
    }

    @Column(name = Columns.TITLE)
    public String contentTitle;

    @Column(name = "description")
    public String contentDescription;

    @Column(name = Columns.UID)
    public String contentID;

    @Column(name = Columns.URL)
    public String contentURL;

    @Column(name = Columns.TYPE)
    public String type;
    
    /**
     * Stored in the column named by Columns.ORDER and exposed through getOrder and setOrder.
     */
    @Column(name = Columns.ORDER)
    public int seqOrder;

    private boolean isSelected = false;


    @LinkedBy(Show_Content.class)
    @Relation
    public Show    show;

    public ShowContent(ManagedObjectContext context) {
        super(context);
    }

    /**
     * Find-or-create: a new item created here has only its id set, so its title and url stay null
     * until set.
     */
    public static ShowContent getContent(ManagedObjectContext context, Show show, String contentID) {
        ShowContent ret = context.findContentByContentID(show, contentID);

        if (ret == null) {
            ret = ShowContent.createNewContent(context, show, contentID);
        }

        return ret;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentID() {
        return contentID;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentURL() {
        return contentURL;
    }
    
    public int getOrder() {
        return seqOrder;
    }
    
    public Show getShow() {
        return show;
    }
    
    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }
    
    public void setOrder(int seqOrder) {
        this.seqOrder = seqOrder;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Does not assign the show field; the link is made through the context.
     */
    public void setShow(Show show) {
        this.context.addShowToContent(show, this);
    }

    public void setType(String type) {
        this.type = type;
    }
}
