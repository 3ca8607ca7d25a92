/*
 * Row type for table Show_Config, pairing a Show id with a Config id.
 */
package com.dranovio.exhibitor.models.linkers;

import com.dranovio.exhibitor.models.Config;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

/**
 * LinkTable keys by position here: the show id goes in id_0 and the config id in id_1.
 */
@JoinColumns({
                     @JoinColumn(name = "show_id", references = Show.class),
                     @JoinColumn(name = "config_id", references = Config.class)
             })
@Table(name = "Show_Config")
public class Show_Config extends LinkTable {

    public Show_Config(ManagedObjectContext managedObjectContext) {
        super(managedObjectContext);
    }
}
