/*
 * Row type for table Lead_Appointment, linking a Lead id to an Appointment id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Appointment;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * Order sets storage: the lead_id value sits in id_0 and appointment_id in id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "lead_id", references = Lead.class),
                     @JoinColumn(name = "appointment_id", references = Appointment.class)
             })
@Table(name = "Lead_Appointment")
public class Lead_Appointment extends LinkTable {

    public Lead_Appointment(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
