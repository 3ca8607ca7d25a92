/*
 * Link table that joins Show rows to Email rows through its show_id and email_id columns, adding
 * nothing beyond its constructor.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.LinkTable;

import orm.JoinColumn;
import orm.JoinColumns;
import orm.Table;

@JoinColumns( { @JoinColumn(name = "show_id", references = Show.class),
                @JoinColumn(name = "email_id", references = Email.class) })
@Table(name = "Show_Email")
public class Show_Email extends LinkTable {

    public Show_Email(ManagedObjectContext context) {
        super(context);
    }

}
