package com.syratra.dbtools;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * This class give the change of field information of table and can compute the changed results
 */
public class ChangeField {
	private String tableName = null;
	private String original = null;
	private String target = null;
	private String mode = null;
	
	public ChangeField(Element e){
		// The element's tag name is the table this change applies to.
		tableName = e.getTagName();
		original = e.getAttribute("original");
		target = e.getAttribute("target");
		mode = e.getAttribute("mode");
	}
	
	public Hashtable getResultOfChange(String value){
		Hashtable ht = new Hashtable();
		// Only mode "all" yields an entry, mapping target to the value. Any other mode returns an
		// empty table.
		if(mode.equals("all")){
			ht.put(target, value);
		}
		return ht;
	}

	public boolean isChange(String table, String field){
		// Matches only when both the table and the original field name are equal.
		if(tableName.equals(table) && original.equals(field)){
			return true;
		}else {
			return false;
		}
	}
	
}
