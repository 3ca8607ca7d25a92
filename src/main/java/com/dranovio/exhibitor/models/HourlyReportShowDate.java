package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Show_HourlyReportShowDate;

import java.util.Date;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "HourlyReportShowDate")
public class HourlyReportShowDate extends HelperSQLObject
{
    // This links to a show.
    @Relation
    @LinkedBy(Show_HourlyReportShowDate.class)
    public Show show;

    // The date of this hour report.
    @Column(name = "showdate")
    public Date showdate;

    // The hour ranges for this date.
    public HourlyReportHourRange[] hourRanges;

    /**
     * Constructor for this HourlyReportShowDate.
     *
     * @param context The applications ManagedObjectContext. The Database context.
     */
    public HourlyReportShowDate(ManagedObjectContext context)
    {
        // Leaves every field unset and does not add the object to the context;
        // createNewHourlyReportShowDate does the add and the saves.
        super(context);
    }

    /**
     * Create a new hourly report show date in the ManagedObjectContext.
     *
     * @param context The applications ManagedObjectContext. The Database context.
     * @param show The {@link Show} for this HourlyReportShowDate
     * @param date A Date representing the {@link #showdate} for this HourlyReportShowDate.
     *
     * @return The created HourlyReportShowDate Object.
     */
    public static HourlyReportShowDate createNewHourlyReportShowDate(ManagedObjectContext context, Show show, Date date)
    {
        // Create blank record.
        HourlyReportShowDate newHourlyReportShowDate = new HourlyReportShowDate(context);
        // Set the ID.
        newHourlyReportShowDate.setID(0L);
        // Set the shows showdate to that requested.
        newHourlyReportShowDate.setShowdate(date);
        // Mark as not dirty, as we just created the object.
        newHourlyReportShowDate.setRecordDirty(false);
        // Add to the context.
        context.addObject(newHourlyReportShowDate);
        // Save it.
        context.save();
        // Set the Show.
        newHourlyReportShowDate.setShow(show);
        // Save again.
        context.save();
        // Finally return the created object.
        return newHourlyReportShowDate;
    }

    /**
     * See if Hour Range Selection Data exists for the given {@link Show} and the given date.
     *
     * @param context The applications ManagedObjectContext. The Database context.
     * @param show The {@link Show} for the date.
     * @param date The date we want to
     *             see if Hour Range Selection Data exists for.
     *
     * @return True if it already exists, false otherwise.
     */
    public static boolean exists(ManagedObjectContext context, Show show, Date date)
    {
        // Uses the same lookup as getHourlyReportShowDate, so the two always agree: true here
        // means that method returns a record for this show and date.
        return context.findHourlyReportShowDateByShowDate(show, date) != null;
    }

    /**
     * Fetch the HourlyReportShowDate for {@link Show}.
     *
     * @param context The applications ManagedObjectContext. The Database context.
     * @param show The {@link Show} for the HourlyReportShowDate.
     * @param date The date in the HourlyReportCalendar.
     * @return Fetch returns null if no such object exists in the ManagedObjectContext.
     */
    public static HourlyReportShowDate getHourlyReportShowDate(ManagedObjectContext context, Show show, Date date)
    {
        // Returns null when no record matches, so callers must check before use. Nothing is
        // created here; createNewHourlyReportShowDate does that.
        return context.findHourlyReportShowDateByShowDate(show, date);
    }

    /**
     * Gets the HourlyReportHourRanges for this HourlyReportShowDate.
     * @return a HourlyReportHourRange[] containing the HourlyReportHourRanges set for this
     * HourlyReportShowDate, or null if none were set.
     */
    public HourlyReportHourRange[] getHourRanges()
    {
        // We should already have these, just provide them.
        return hourRanges;
    }

    /**
     * Get the {@link Show} related to this HourlyReportShowDate.
     * @return {@link Show}
     */
    public Show getShow()
    {
        // setShow never assigns this field; it only asks the context to link the Show. What this
        // returns therefore depends on how the context fills the field.
        return show;
    }

    /**
     * Fetches the date for this set if HourlyReportHourRanges.
     *
     * @return A {@link Date} object representing the date for this HourlyReportShowDate.
     */
    public Date getShowdate()
    {
        // Null if the object was built with the constructor alone and never given a date.
        return showdate;
    }

    /**
     * Set the HourlyReportHourRanges for this HourlyReportShowDate
     * @param hourRanges A HourlyReportHourRange[], Array of HourlyReportHourRange objects to be set for
     * this HourlyReportShowDate.
     */
    public void setHourRanges(HourlyReportHourRange[] hourRanges)
    {
        // Set the given hourRanges.
        this.hourRanges = hourRanges;
        // Save the changed relationship to the ManagedObjectContext
        context.save();
    }

    /**
     * Links the given {@link Show} to this HourlyReportShowDate.
     * @param show The {@link Show} this Report is Linked to.
     */
    public void setShow(Show show)
    {
        // The context links the Show to this HourlyReportShowDate.
        context.addShowToHourlyReportShowDate(show, this);
        // No need to set/save.
    }

    /**
     * Stamps the Date for the HourlyReportShowDate.
     * @param showdate A {@link Date} Object defining the Show Date
     * for this HourlyReportShowDate.
     */
    public void setShowdate(Date showdate)
    {
        // Only stores the field. Unlike setHourRanges, it does not save the context, so the new
        // date is kept only once a later save runs. createNewHourlyReportShowDate relies on this
        // by setting the date before the object is added and saved.
        this.showdate = showdate;
    }

}
