/*
 * Row type for table HourlyReportShowDate_HourlyReportHourRange, linking an HourlyReportShowDate
 * id to an HourlyReportHourRange id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.HourlyReportHourRange;
import com.dranovio.exhibitor.models.HourlyReportShowDate;
import com.dranovio.exhibitor.models.ManagedObjectContext;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * LinkTable maps each class to its position here: the show date id is id_0 and the hour range id
 * is id_1, and any other class makes getID throw.
 */
@JoinColumns({
                     @JoinColumn(name = "hourlyReportShowDate_id", references = HourlyReportShowDate.class),
                     @JoinColumn(name = "hourlyReportHourRange_id", references = HourlyReportHourRange.class)
             })
@Table(name = "HourlyReportShowDate_HourlyReportHourRange")
public class HourlyReportShowDate_HourlyReportHourRange extends LinkTable {

    public HourlyReportShowDate_HourlyReportHourRange(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
