/*
 * Maps an order header in OrderTracking_Master: uid, add and modified dates, dirty and exclude
 * flags, and the numeric ID of the Lead it belongs to. getOrderMaster creates and saves a new
 * master for a lead on every call, then marks the lead as having orders and saves again. getLead
 * resolves the stored lead ID through the context on each call.
 */
package com.dranovio.exhibitor.models;

import java.util.Date;
import java.util.List;

import orm.Column;
import orm.Table;

@Table(name = "OrderTracking_Master")
public class OrderTracking_Master extends HelperSQLObject {

    @Column(name = "uid")
    public String uid;
    @Column(name = "add_date")
    public Date add_date;
    @Column(name = "mod_date")
    public Date mod_date;
    /**
     * ID of the owning Lead, stored as a plain long rather than as an ORM relation.
     */
    @Column(name = "lead_id")
    public long lead_id;
    @Column(name = "dirty")
    public boolean dirty;
    @Column(name = "excludeflag")
    public boolean excludeflag;

    public OrderTracking_Master(ManagedObjectContext context) {
        super(context);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Date getAdd_date() {
        return add_date;
    }

    public void setAdd_date(Date add_date) {
        this.add_date = add_date;
    }

    public Date getMod_date() {
        return mod_date;
    }

    public void setMod_date(Date mod_date) {
        this.mod_date = mod_date;
    }

    public long getLeadID() {
        return lead_id;
    }

    public void setLead(long lead_ID) {
        this.lead_id = lead_ID;
    }

    public Lead getLead() {
        return context.findLeadByID(lead_id);
    }

    public boolean isExcludeflag() {
        return excludeflag;
    }

    public void setExcludeflag(boolean excludeflag) {
        this.excludeflag = excludeflag;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        // Always marks the record dirty too, even when false is passed.
        setRecordDirty(true);
    }

    /**
     * Sets only the uid; adding the object to the context and saving are left to the caller, as
     * getOrderMaster does.
     */
    public static OrderTracking_Master createOrderinMaster(ManagedObjectContext context, String uid) {
        OrderTracking_Master orderTracking_master = new OrderTracking_Master(context);
        orderTracking_master.setUid(uid);
        return orderTracking_master;
    }

    public static List<OrderTracking_Master> getAllOrdersMatchesPredicate(String predicate) {
        return ManagedObjectContext.getInstance().findAllAddedOrdersByPredicate(predicate);
    }

    /**
     * No lookup happens here: each call inserts a new master, so two calls with the same uId give
     * two rows. order_date fills both add_date and mod_date.
     */
    public static OrderTracking_Master getOrderMaster(ManagedObjectContext context, Date order_date,
                                                      boolean excludeflag, String uId, Lead leadORorderinmaster) {
        OrderTracking_Master ordermaster = createOrderinMaster(context, uId);
        ordermaster.setExcludeflag(excludeflag);
        ordermaster.setAdd_date(order_date);
        ordermaster.setMod_date(order_date);
        ordermaster.setDirty(true);
        ordermaster.setLead(leadORorderinmaster.getID());
        context.addObject(ordermaster);
        context.save();
        // The master is saved first; the lead is then flagged as having orders and marked dirty,
        // and the second save writes that change.
        leadORorderinmaster.setHasOrders(true);
        leadORorderinmaster.setRecordDirty(true);
        context.save();
        return ordermaster;
    }

}
