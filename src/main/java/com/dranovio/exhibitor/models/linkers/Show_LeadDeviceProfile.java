/*
 * Row type for table Show_LeadDeviceProfile, linking a Show id to a LeadDeviceProfile id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.LeadDeviceProfile;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * The profile_id column is second, so getID(LeadDeviceProfile.class) returns id_1 while the show
 * id stays in id_0.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "profile_id", references = LeadDeviceProfile.class)
             })
@Table(name = "Show_LeadDeviceProfile")
public class Show_LeadDeviceProfile extends LinkTable {

    public Show_LeadDeviceProfile(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
