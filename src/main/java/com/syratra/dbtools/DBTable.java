/*
 * Holds a table name and its fields keyed by field name, so adding a field with an existing name
 * replaces the earlier one. getFields returns the live map, and setFields swaps in the caller's
 * map rather than copying it.
 */
package com.syratra.dbtools;

import java.util.HashMap;
import java.util.Map;

public class DBTable {
	private String name;
	private Map fields = new HashMap();
	
	public DBTable(String name){
		this.name = name;
	}

	public Map getFields() {
		return fields;
	}
	
	public void setFields(Map fields){
		this.fields = fields;
	}
	
	public void addField(DBField field){
		fields.put(field.getName(), field);
	}
	
	public void addFields(Map fields){
		this.fields.putAll(fields);
	}
	
	public void removeField(DBField field){
		fields.remove(field.getName());
	}
	
	public DBField getField(String name){
		return (DBField)fields.get(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
}
