/*
 * Stores one named setting value for a show as a field_name/field_value row, linked to its show
 * through the Show_Config linker. getConfig returns the first row the context finds for the show
 * and name. If none is found it logs the miss and creates a row with the given value.
 */
package com.dranovio.exhibitor.models;

import android.util.Log;

import com.dranovio.exhibitor.models.linkers.Show_Config;

import java.util.List;

import orm.Column;
import orm.LinkedBy;
import orm.Relation;
import orm.Table;

@Table(name="Config")
public class Config extends HelperSQLObject {
	
	/**
	 * Adds and saves the row first, then links the show and saves again, so each call writes the
	 * database twice.
	 */
	public static Config CreateNewConfig(ManagedObjectContext context,Show show,String field_name,String field_value){
		Config c = new Config(context);
		
		c.setField_name(field_name);
		c.setField_value(field_value);
		c.setRecordDirty(true);
		context.addObject(c);
		context.save();
		c.setShow(show);
		c.setRecordDirty(true);
		context.save();
		return c;
	}
	
	public static Config getConfig(ManagedObjectContext context,Show show,String field_name,String field_value){
		Config conf;
		
		// field_value is only used when no row matches, so an existing row keeps its stored value
		// and the argument is ignored.
		List<Config> confs = context.findConfigForShowWithPredicate(show, "field_name = "+field_name);
		if(confs.size() > 0){
			conf = confs.get(0);
		}else{
			Log.e("MOC", "getConfig not found for show: "+show.eventUniqueID());
			conf = Config.CreateNewConfig(context, show, field_name, field_value);
		}
		
		return conf;
	}
	
	@Column(name="field_name")
	public String field_name;
	
	@Column(name="field_value")
	public String field_value;
	
	@LinkedBy(Show_Config.class)
	@Relation
	public Show show;
	
	public Config(ManagedObjectContext context) {
		super(context);
	}

	public String getField_name() {
		return field_name;
	}

	public String getField_value() {
		return field_value;
	}

	public void setField_name(String field_name) {
		this.field_name = field_name;
	}

	public void setField_value(String field_value) {
		this.field_value = field_value;
	}

	public Show getShow() {
		return show;
	}

	public void setShow(Show show) {
		this.context.addShowConfig(show,this);
		
	}

}
