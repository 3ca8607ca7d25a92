/*
 * Maps one hour range of an hourly report, with all-device and my-device counts, to the
 * HourlyReportHourRange table and links it to an HourlyReportShowDate through a linker class.
 * exists and getHourlyReportHourRange look the row up by show, the show date's value and the
 * trimmed hour range. When nothing matches, getHourlyReportHourRange creates one through
 * createNewHourlyReportHourRange.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.HourlyReportShowDate_HourlyReportHourRange;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "HourlyReportHourRange")
public class HourlyReportHourRange extends HelperSQLObject {

    @Column(name = "allCount")
    public int allCount;

    @Column(name = "hourRange")
    public String hourRange;


    @Column(name = "myDeviceCount")
    public int myDeviceCount;

    @Relation
    @LinkedBy(HourlyReportShowDate_HourlyReportHourRange.class)
    public HourlyReportShowDate hourlyReportShowDate;

    public HourlyReportHourRange(ManagedObjectContext objectContext) {

        super(objectContext);
    }

    /**
     * Adds and saves the row with ID 0 and the dirty flag cleared. It then links the show date,
     * marks the row dirty, which registers it with the context, and saves again.
     */
    public static HourlyReportHourRange createNewHourlyReportHourRange(ManagedObjectContext objectContext, HourlyReportShowDate date, String hourRange) {

        HourlyReportHourRange hourlyReportHourRange = new HourlyReportHourRange(objectContext);
        hourlyReportHourRange.setID(0);
        hourlyReportHourRange.setHourRange(hourRange);
        hourlyReportHourRange.setRecordDirty(false);

        objectContext.addObject(hourlyReportHourRange);
        objectContext.save();

        hourlyReportHourRange.setHourlyReportShowDate(date);
        hourlyReportHourRange.setRecordDirty(true);
        objectContext.save();

        return hourlyReportHourRange;
    }

    /**
     * showdate and hourRange must be non-null, because getShowdate and trim are called on them.
     * The show narrows the lookup but is not stored on the row.
     */
    public static boolean exists(ManagedObjectContext objectContext, Show show, HourlyReportShowDate showdate, String hourRange) {

        HourlyReportHourRange hourlyReportHourRange = objectContext.findHourlyReportHourRangeByHourRange(show, showdate.getShowdate(), hourRange.trim());

        return hourlyReportHourRange != null;
    }

    public static HourlyReportHourRange getHourlyReportHourRange(ManagedObjectContext objectContext, Show show, HourlyReportShowDate showdate, String hourRange) {

        // The lookup trims the range while creation stores it as given. getContentValues trims
        // String fields, so " 9-10 " is written as "9-10", the form later lookups compare against.
        HourlyReportHourRange hourlyReportHourRange = objectContext.findHourlyReportHourRangeByHourRange(show, showdate.getShowdate(), hourRange.trim());

        if (hourlyReportHourRange == null) {

            hourlyReportHourRange = createNewHourlyReportHourRange(objectContext, showdate, hourRange);
        }

        return hourlyReportHourRange;
    }

    public int getAllCount() {

        return allCount;
    }

    public String getHourRange() {

        return hourRange;
    }


    public HourlyReportShowDate getHourlyReportShowDate() {

        return hourlyReportShowDate;
    }

    public int getMyDeviceCount() {

        return myDeviceCount;
    }

    public void setAllCount(int allCount) {

        this.allCount = allCount;
    }

    public void setHourRange(String hourRange) {

        this.hourRange = hourRange;
    }

    /**
     * The field is not assigned here; the link is handed to the context.
     */
    public void setHourlyReportShowDate(HourlyReportShowDate hourlyReportShowDate) {

        context.addHourlyReportShowDateToHourlyReportHourRange(hourlyReportShowDate, this);
    }

    public void setMyDeviceCount(int myDeviceCount) {

        this.myDeviceCount = myDeviceCount;
    }
}
