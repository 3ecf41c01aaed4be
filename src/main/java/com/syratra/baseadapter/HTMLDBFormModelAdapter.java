/*
 * Rejects a form submission whose value for the form's key field already exists in tableName, and
 * otherwise saves it through HTMLDBFormModel and closes the popup window. getAttribute takes the
 * key field's name from the component markup. updateAttributes looks up the submitted value under
 * that name, runs the duplicate query, then saves.
 */
package com.syratra.baseadapter;

import com.telvalia.component.InvalidDataException;
import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLDBFormModel;

import java.util.Hashtable;
import java.util.LinkedList;

import org.w3c.dom.Element;

public class HTMLDBFormModelAdapter extends HTMLDBFormModel {
	
	private String name = null;
	private String value = null;
	private String parentid = "null";
	
	/**
	 * If no element is found, the name from the previous call is returned, which is null at first.
	 */
	public String getAttribute(){
		LinkedList ls = ExtendElement.findElements(component.getElement(),"notsame","notsame");
		if (ls.size()>0){
			org.w3c.dom.Element e = (Element)ls.get(0);
			name = e.getAttribute("name");
		}			
		return name;
	}
	public void updateAttributes(Hashtable ht) throws Exception{
		name = getAttribute();
		value = (String)ht.get(name);
		String sql = "select * from " + tableName + " where " + name + "='" + escapeSql(value) +"'";
		String[][] result = new String[0][1];
		// A missing value skips the check, the save and the window close alike.
		if(value!=null){
			// The processid clause is added only while parentid holds the text "null", which is
			// its initial value here.
			if(parentid!=null&&parentid.equals("null")){
				result = DBTools.executeQueryWithTableHead(sql+" and processid='"+parentid + "'");
			}else{
				result = DBTools.executeQueryWithTableHead(sql);
			}			
			// A result longer than one row counts as a duplicate and stops the save.
			if(result.length>1){
				throw new InvalidDataException("记录已存在,请重新输入!");
			}	
			super.updateAttributes(ht);	
			// Runs after the save so that the opener's first form is resubmitted with the new
			// record.
			component.getPage().close("opener.document.forms[0].submit();window.close();");
		}
	}	
	
	/**
	 * 将字符串中的单引号转义，以便放入sql的字符串常量中
	 */
	protected static String escapeSql(String text){
		// Doubles each quote, so O'Neil becomes O''Neil; null passes through unchanged.
		return text == null ? null : text.replace("'", "''");
	}
}
