/*
 * Filters process entries by gas quantity. Two request parameters are read, named by the element's
 * "filtkind" and "filtvalue" attributes. For each entry the quantity is looked up from its
 * transfer id and compared with the given value. The kind names a child element whose "value"
 * attribute holds an operator code: G, GE, E, L, LE or NE.
 */
package com.telvalia.filter;

import com.telvalia.util.PartyEntityHelper;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 用气量过滤
 *
 */
public class GasQuantityFilter implements ProcessInstanceFilter {
	
	public List filter(HTMLBasicComponent component, Element element,
			List list, HttpServletRequest request) {
		List result=new LinkedList();
		String kind=request.getParameter(element.getAttribute("filtkind"));
		String value=request.getParameter(element.getAttribute("filtvalue"));
		// A missing kind or value, or the kind "选择", leaves the input list returned unchanged.
		if(kind==null||value==null||kind.equals("选择")||value.equals("")){
			return list;
		}
		Iterator iter=list.iterator();
		while(iter.hasNext()){
			Hashtable table=(Hashtable)iter.next();
			ProcessInstance pro=(ProcessInstance)table.get("ProcessInstance");
			String parentid=pro.getTransferId();
			String gas=PartyEntityHelper.getGasQuatity(parentid);
			if(isAccordant(gas,kind,value,element)){
				result.add(table);
			}
		}
		return result;
	}
	
	/**
	 * Example: gas "12.5", value "10" and code GE give 12.5 >= 10, so the entry is kept.
	 */
	private boolean isAccordant(String gas,String kind,String value,Element element){
		if(gas==null||gas.equals("")){
			return false;
		}
		float a;
		float b;
		// A quantity or value that cannot be parsed as a number excludes the entry instead of
		// throwing.
		try{
			a=Float.parseFloat(gas);
			b=Float.parseFloat(value);
		}catch(NumberFormatException e){
			return false;
		}
		
		// The operator element is looked up again for each entry. A kind with no matching child
		// element makes get(0) fail.
		Element ele=(Element) ExtendElement.findElements(element, "name", kind).get(0);
		String con=ele.getAttribute("value");
		if(con.equals("G")){
			if(a>b){
				return true;
			}
			else{
				return false;
			}
		}
		else if(con.equals("GE")){
			if(a>=b){
				return true;
			}
			else{
				return false;
			}
		}
		else if(con.equals("E")){
			// E and NE compare the parsed floats exactly, so "10" and "10.0" count as equal.
			if(a==b){
				return true;
			}
			else{
				return false;
			}
		}
		else if(con.equals("L")){
			if(a<b){
				return true;
			}
			else{
				return false;
			}
		}
		else if(con.equals("LE")){
			if(a<=b){
				return true;
			}
			else{
				return false;
			}
		}
		else if(con.equals("NE")){
			if(a!=b){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			// An unknown code rejects every entry.
			return false;
		}
	}
}
