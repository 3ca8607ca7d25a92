/*
 * A persisted record that a piece of show content was sent at a given time, optionally with a lead
 * badge, linked to one ShowContent through a link table. getSentContent is the entry point: it
 * searches the show's sent records for a matching date and content, or creates a new one through
 * createNewSentContent, then sets the date. compareTo orders records newest first. toString builds
 * a localized "Last Sent" line using two formatters that every instance shares.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.linkers.Content_SentContent;
import com.dranovio.exhibitor.TimeUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import orm.LinkedBy;
import orm.Relation;
import orm.Table;
import orm.Column;

@Table(name = "SentContent")
public class SentContent extends HelperSQLObject implements Comparable<SentContent> {

    @Column(name = "date")
    public Date          date;

    @Column(name = "leadBadge")
    public String        leadBadge;

    @LinkedBy(Content_SentContent.class)
    @Relation
    public ShowContent   literature;

    @Column(name = "dirty")
    public boolean       dirty;

    /**
     * Created lazily by the first toString call and reused by every later call on any instance.
     */
    private static DateFormat    longDateFormatter;
    private static DateFormat    timeFormatter;

    /**
     * Inverts the date comparison so sorting puts the newest first: if this date is earlier, the
     * raw result is negative and 1 is returned. Both sent dates must be set.
     */
    @Override
    public int compareTo(SentContent another) {
        int ret = this.date.compareTo(another.getSentDate());
        if (ret < 0) {
            ret = 1;
        } else if (ret > 0) {
            ret = -1;
        }
        return ret;
    }

    public SentContent(ManagedObjectContext context) {
        super(context);
    }

    /**
     * The record is added and saved before the content link is made; the link and dirty flag are
     * then persisted by the second save.
     */
    public static SentContent createNewSentContent(ManagedObjectContext context, Show show, ShowContent content) {
        SentContent newSentContent = new SentContent(context);
        context.addObject(newSentContent);
        context.save();

        newSentContent.setShowContent(content);
        newSentContent.setRecordDirty(true);

        context.save();

        return newSentContent;
    }

    // Returns the sent content of the show with the specified date OR
    // creates a new one; in both cases the sent date is set to the given date
    public static SentContent getSentContent(ManagedObjectContext context, Show show, ShowContent content, Date date) {
        List<SentContent> allSentContents = context.findSentContentByShow(show);
        SentContent ret = null;

        // Matching is by exact Date equality, to the millisecond, and by the same content; entries
        // with no sent date are skipped.
        if (allSentContents != null && allSentContents.size() > 0) {
            for (SentContent sc : allSentContents) {
                if (sc.getSentDate() != null) {
                    if (sc.getSentDate().equals(date) && isSameContent(sc.getShowContent(), content)) {
                        ret = sc;
                        break;
                    }
                }
            }
        }

        // When nothing matches, a fresh record is created; on both paths the date is only assigned
        // below, and this method does not save it.
        if (ret == null) {
            ret = createNewSentContent(context, show, content);
        }

        ret.setSentDate(date);

        return ret;
    }

    /**
     * Same reference, including both null, counts as equal; one null does not. Otherwise ids are
     * compared, and a null id on a gives false even when b's id is also null.
     */
    private static boolean isSameContent(ShowContent a, ShowContent b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        String idA = a.getContentID();
        return idA != null && idA.equals(b.getContentID());
    }

    /**
     * Reads the id from the linked content, so it needs literature to be set.
     */
    public String getContentID() {
        return literature.getContentID();
    }

    public String getLeadBadge() {
        return leadBadge;
    }

    public Date getSentDate() {
        return date;
    }

    public ShowContent getShowContent() {
        return literature;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setLeadBadge(String leadBadge) {
        this.leadBadge = leadBadge;
    }

    public void setSentDate(Date date) {
        this.date = date;
    }

    /**
     * Does not assign the literature field here; the link is recorded through the context.
     */
    public void setShowContent(ShowContent literature) {
        this.context.addContentToSentContent(literature, this);
    }

    /**
     * Produces "Last Sent : <date> <time> <zone>". The zone's short name is read on each call, and
     * the daylight flag picks the daylight or standard name for this date.
     */
    @Override
    public String toString() {
        if (longDateFormatter == null) {
            longDateFormatter = android.text.format.DateFormat.getDateFormat(ExhibitorApp.getContext());
            longDateFormatter.setTimeZone(TimeUtils.getCurrentTimeZone());
        }

        if (timeFormatter == null) {
            timeFormatter = android.text.format.DateFormat.getTimeFormat(ExhibitorApp.getContext());
            timeFormatter.setTimeZone(TimeUtils.getCurrentTimeZone());
        }

        return "Last Sent : " + longDateFormatter.format(this.date) + " " + timeFormatter.format(this.date) + " "
                + TimeUtils.getCurrentTimeZone().getDisplayName(TimeUtils.getCurrentTimeZone().inDaylightTime(this.date), TimeZone.SHORT);

    }
}
