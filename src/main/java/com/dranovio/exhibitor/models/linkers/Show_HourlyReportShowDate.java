/*
 * Row type for table Show_HourlyReportShowDate, linking a Show id to an HourlyReportShowDate id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.HourlyReportShowDate;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * LinkTable reads position here: show_id is held in id_0 and hourlyReportShowDate_id in id_1, and
 * any other class passed to getID throws.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "hourlyReportShowDate_id", references = HourlyReportShowDate.class)
             })
@Table(name = "Show_HourlyReportShowDate")
public class Show_HourlyReportShowDate extends LinkTable {

    public Show_HourlyReportShowDate(ManagedObjectContext managedObjectContext) {

        super(managedObjectContext);
    }
}
