/*
 * Maps one order line in OrderTracking_Detail: an amount with its type, add and modified dates, a
 * dirty flag and the numeric ID of its OrderTracking_Master, which is held as a plain long rather
 * than as an ORM relation. getOrder_Master resolves that ID through the context on each call.
 * getOrderDetail reads the details already stored for a master and, only when there are none,
 * copies the given records into new rows tied to that master, saving after each.
 * getAllOrdersDetailsMatchesPredicate queries through the shared context instance rather than a
 * passed-in one.
 */
package com.dranovio.exhibitor.models;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import orm.Column;
import orm.Table;

@Table(name = "OrderTracking_Detail")
public class OrderTracking_Detail extends HelperSQLObject {

    @Column(name = "uid")
    public String uid;
    @Column(name = "amount")
    public BigDecimal amount;
    @Column(name = "amount_type")
    public String amount_type;
    @Column(name = "add_date")
    public Date add_date;
    @Column(name = "mod_date")
    public Date mod_date;
    /**
     * Holds the ID of the owning OrderTracking_Master; it is set with setOrder_Master and resolved
     * with getOrder_Master.
     */
    @Column(name = "master_id")
    public long master_id;
    @Column(name = "dirty")
    public boolean dirty;

    public OrderTracking_Detail(ManagedObjectContext context) {
        super(context);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getAmount_type() {
        return amount_type;
    }

    public void setAmount_type(String amount_type) {
        this.amount_type = amount_type;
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

    public long getOrder_MasterID() {
        return master_id;
    }

    public void setOrder_Master(long master_ID) {
        this.master_id = master_ID;
    }

    public OrderTracking_Master getOrder_Master() {
        // Looks the master up by ID on every call; the result is not kept.
        return context.findOrdermasterByID(master_id);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        // Also marks the whole record dirty whatever value is passed, so even setDirty(false)
        // flags the row as changed.
        setRecordDirty(true);
    }


    /**
     * Only builds the object and sets its uid; adding it to the context and saving are left to the
     * caller.
     */
    public static OrderTracking_Detail createOrderDetail(ManagedObjectContext context, String uid) {
        OrderTracking_Detail orderDetail = new OrderTracking_Detail(context);
        orderDetail.setUid(uid);
        return orderDetail;
    }

    /**
     * Example: if the master with ID 7 already has two stored details, those two are returned and
     * OrderDetailsInfo is ignored. If it has none and OrderDetailsInfo holds three records, three
     * new rows with master_id 7 are saved and returned.
     */
    public static List<OrderTracking_Detail> getOrderDetail(ManagedObjectContext context, List<OrderTracking_Detail> OrderDetailsInfo,
                                                            OrderTracking_Master ordermaster) {
        List<OrderTracking_Detail> ordersDetailsInfo = context
                .findAllOrderdetailsByOrdermasterID(ordermaster.getID());
        if (ordersDetailsInfo == null || ordersDetailsInfo.size() == 0) {
            ordersDetailsInfo = new ArrayList<OrderTracking_Detail>();
            for (OrderTracking_Detail records : OrderDetailsInfo) {
                OrderTracking_Detail orderdetail = createOrderDetail(context,
                        records.getUid());
                orderdetail.setAmount(records.getAmount());
                orderdetail.setAmount_type(records.getAmount_type());
                orderdetail.setDirty(true);
                // Both dates come from the source record's mod_date, so a copied detail's add_date
                // equals its mod_date.
                orderdetail.setAdd_date(records.getMod_date());
                orderdetail.setMod_date(records.getMod_date());
                orderdetail.setOrder_Master(ordermaster.getID());
                context.addObject(orderdetail);
                // Saves after each added row rather than once after the loop.
                context.save();
                ordersDetailsInfo.add(orderdetail);

            }
        }
        return ordersDetailsInfo;

    }

    public static List<OrderTracking_Detail> getAllOrdersDetailsMatchesPredicate(String predicate) {
        // Uses ManagedObjectContext.getInstance() instead of a caller-supplied context, and passes
        // the predicate string through as is.
        return ManagedObjectContext.getInstance().findAllAddedOrderDetailsByPredicate(predicate);
    }
}
