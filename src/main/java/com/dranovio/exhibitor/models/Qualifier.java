/*
 * Maps a lead qualifier defined for a show: a numeric qualifier id, a name and a sequence, with
 * the show joined through the Show_Qualifier linker. getQualifier looks the qualifier up by id and
 * the show's ID and creates it when missing. Creation saves the bare row with its record not
 * dirty, then links the show, marks the record dirty and saves again. getLeadsForQualifier asks
 * the context for the leads tied to this qualifier.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Show_Qualifier;

import java.util.List;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name = "Qualifier")
public class Qualifier extends HelperSQLObject {

    /**
     * The field is qualifierID but the column is named qualifierId.
     */
    @Column(name = "qualifierId")
    public int qualifierID;
    @Column(name = "qualifierName")
    public String qualifierName;
    @Column(name = "sequence")
    public int sequence;

    @LinkedBy(Show_Qualifier.class)
    @Relation
    public Show show;

    public Qualifier(ManagedObjectContext context) {
        super(context);
    }

    /**
     * This method checks if the given qualifier information already exists in the db, if so returns that otherwise create a new record and returns that.
     */
    public static Qualifier getQualifier(ManagedObjectContext context, Show show, int qualifierId) {
        Qualifier qualifier = context.findQualifierByQualifierIDAndShow(qualifierId, show.getID());
        if (qualifier == null) {
            return createNewQualifier(context, show, qualifierId);
        } else
            return qualifier;
    }

    /**
     * Only the qualifier id is set, so name and sequence stay null and 0 until set, and toString
     * returns null for a new qualifier.
     */
    public static Qualifier createNewQualifier(ManagedObjectContext context, Show show, int qualifierId) {
        Qualifier qualifier = new Qualifier(context);
        qualifier.setID(0L);
        qualifier.setQualifierID(qualifierId);
        qualifier.setRecordDirty(false);
        context.addObject(qualifier);
        context.save();

        qualifier.setShow(show);
        qualifier.setRecordDirty(true);
        context.save();

        return qualifier;
    }

    public int getQualifierID() {
        return qualifierID;
    }

    public void setQualifierID(int qualifierID) {
        this.qualifierID = qualifierID;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        // Adds the link through the context only; the show field is not assigned here.
        this.context.addShowToQualifier(show, this);
    }

    public List<Lead> getLeadsForQualifier() {
        return context.findLeadsForQualifier(this);
    }

    public String getQualifierName() {
        return qualifierName;
    }

    public void setQualifierName(String qualifierName) {
        this.qualifierName = qualifierName;
    }

    @Override
    public String toString() {
        // Returns the name, so a qualifier displays as its name, or null when no name is set.
        return this.qualifierName;
    }

}
