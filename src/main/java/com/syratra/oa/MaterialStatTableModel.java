/*
 * Loads entities of one configured type under the current parent and, on a search request, keeps
 * only those whose start and end attributes fall inside the requested range. init reads the entity
 * type and the column and element name lists from the component's configuration element, and must
 * run before service. service rebuilds the inherited datas list on each search; any other action
 * leaves the rows from the previous call in place. accordCond asks getElementAttr which entity
 * attributes hold the start and end values, reading them from child elements named "begin" and
 * "end".
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class MaterialStatTableModel extends HTMLBasicTableModelAdapter {
	public void init( HttpServletRequest request) throws Exception {
		super.init(request);
		entityType = component.getElement().getAttribute("entitytype");
		String colNames = component.getElement().getAttribute("cnames");
		cnames = Tools.stringToLinkedList(colNames);
		String enames = component.getElement().getAttribute("enames");
		this.enames = Tools.stringToLinkedList(enames);
	}
	
	public void service( HttpServletRequest request,  HttpServletResponse response) throws Exception {
		String action = request.getParameter("action");
		if(action != null && action.equals("search")){
			datas.clear();
			String begin = request.getParameter("begin");
			String end = request.getParameter("end");
			Hashtable cond = new Hashtable();
			cond.put("entitytype",entityType);
			cond.put("parentid",parentID);
			LinkedList tempDatas = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity",cond);
			Iterator iter = tempDatas.iterator();
			while(iter.hasNext()){
				Entity entity = (Entity)iter.next();
				if(accordCond(entity, begin, end))
					datas.add(entity);
			}
		}
	}
	private boolean accordCond(Entity entity,String begin, String end){
		String beginAttName = getElementAttr("begin","attributename");
		String endAttName = getElementAttr("end","attributename");
		Hashtable attr = entity.getAttributes();
		
		// An entity missing either attribute is excluded rather than treated as open-ended.
		if(attr.get(beginAttName)!=null && attr.get(endAttName)!=null){
			String startTime = (String) attr.get(beginAttName);
			String endTime = (String) attr.get(endAttName);
			// The comparison is by String order, so stored and requested values must share one
			// fixed-width format to order correctly; with begin "0101" and end "0131", a record
			// from "0105" to "0120" passes, while one ending "0201" fails.
			if (startTime.compareTo(begin) >= 0 && endTime.compareTo(end) <= 0)
				return true;
			else
				return false;
		}
		else
			return false;
	}
	private String getElementAttr(String elemName, String attrName){
		String result = "";
		// Takes the first element whose name attribute equals elemName; get(0) throws if the
		// configuration has no such element.
		Element elem = (Element) ExtendElement.findElements(component.getElement(),
				"name", elemName).get(0);
		result = elem.getAttribute(attrName);
		return result;
	}
}
