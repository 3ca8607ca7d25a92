/*
 * Holds how one barcode format of a show is split into fields: the delimiter, start and terminator
 * sequences, the field count and which position holds the badge number, first name and last name.
 * getMapping looks the row up by format ID and show ID. If no row is found it calls
 * createNewMapping, which adds and saves the object, then links it to the show through the
 * Show_BarcodeMapping linker and saves again.
 */
package com.dranovio.exhibitor.models;

import com.dranovio.exhibitor.models.linkers.Show_BarcodeMapping;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name="Barcode_Mapping")
public class BarcodeMapping extends HelperSQLObject{
	
	/**
	 * show must not be null, since its ID is read before the lookup.
	 */
	public static BarcodeMapping getMapping(ManagedObjectContext context, Show show, int formatID){
		BarcodeMapping m = context.findBarcodeFormatByFormatIDAndShow(formatID, show.getID());
		if(m == null)
			m = createNewMapping(context, show, formatID);
		
		return m;
	}
	
	/**
	 * The record is marked clean for the first save and dirty again after setShow, so the second
	 * save follows the show link. Both saves happen before the mapping is returned.
	 */
	public static BarcodeMapping createNewMapping(ManagedObjectContext context, Show show, int formatID){
		BarcodeMapping m = new BarcodeMapping(context);
		m.setID(0);
		m.setFormatID(formatID);
		m.setRecordDirty(false);
		context.addObject(m);
		context.save();
		m.setShow(show);
		m.setRecordDirty(true);
		context.save();
		
		return m;
	}
	
	@Column(name="badgeNumberOrder")
	public int badgeNumberOrder;
	
	@Column(name="delimiter")
	public String delimiter;
	
	@Column(name="fieldCount")
	public int fieldCount;
	
	@Column(name="firstNameOrder")
	public int firstNameOrder;
	
	@Column(name="formatID")
	public int formatID;
	
	@Column(name="lastNameOrder")
	public int lastNameOrder;
	
	@LinkedBy(Show_BarcodeMapping.class)
	@Relation
	public Show show;
	
	@Column(name="startSeq")
	public String startSeq;
	
	@Column(name="termSeq")
	public String termSeq;


	public BarcodeMapping(ManagedObjectContext context) {
		super(context);
	}

	public int getBadgeNumberOrder() {
		return badgeNumberOrder;
	}
	public String getDelimiter() {
		return delimiter;
	}
	public int getFieldCount() {
		return fieldCount;
	}
	public int getFirstNameOrder() {
		return firstNameOrder;
	}
	public int getFormatID() {
		return formatID;
	}
	public int getLastNameOrder() {
		return lastNameOrder;
	}
	public Show getShow() {
		return show;
	}
	public String getStartSeq() {
		return startSeq;
	}
	public String getTermSeq() {
		return termSeq;
	}




	public void setBadgeNumberOrder(int badgeNumberOrder) {
		this.badgeNumberOrder = badgeNumberOrder;
	}




	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}




	public void setFieldCount(int fieldCount) {
		this.fieldCount = fieldCount;
	}




	public void setFirstNameOrder(int firstNameOrder) {
		this.firstNameOrder = firstNameOrder;
	}




	public void setFormatID(int formatID) {
		this.formatID = formatID;
	}




	public void setLastNameOrder(int lastNameOrder) {
		this.lastNameOrder = lastNameOrder;
	}




	/**
	 * The show relation is recorded through the context's addShowToBarcodeMapping rather than by
	 * assigning the field.
	 */
	public void setShow(Show show) {
		this.context.addShowToBarcodeMapping(show, this);
	}




	public void setStartSeq(String startSeq) {
		this.startSeq = startSeq;
	}




	public void setTermSeq(String termSeq) {
		this.termSeq = termSeq;
	}


	

}
