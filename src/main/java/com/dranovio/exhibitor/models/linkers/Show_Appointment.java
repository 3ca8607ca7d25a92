/*
 * Row type for table Show_Appointment, linking a Show id to an Appointment id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Appointment;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Order sets storage: show_id is held in id_0 and appointment_id in id_1, because LinkTable reads
 * position.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "appointment_id", references = Appointment.class)
             })
@Table(name = "Show_Appointment")
public class Show_Appointment extends LinkTable {

    public Show_Appointment(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
