/*
 * After normal servicing, finds elements marked source="param" and, for each one, looks up the id
 * in t_parameter whose name matches the element's param attribute. It writes that id into the
 * onclick of the first element whose from attribute equals the element's name, replacing every
 * "#paramid#" there. Each element is handled on its own, so an error on one is printed and the
 * loop goes on.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class HTMLMaintenanceSelect extends HTMLBasicComponent {

	public HTMLMaintenanceSelect(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		
	}


	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.service(request, response);
		
		/** 查找以参数为数据源的元素 */
		LinkedList ls = ExtendElement.findElements(this.getElement(), "source", "param");

		if (ls.size() > 0) {
			replace(ls);

		}
	}
	
	
	public void replace(LinkedList elements) {
		try{
			
		String id = null;
		String name = null;
		for (int i = 0; i < elements.size(); i++) {
			try{
			Element select = (Element) elements.get(i);
			String param = select.getAttribute("param");
			/** 根据param的名称，获取对应参数的id */
			String sql = "select id from t_parameter where name='" + param + "'";
			String[][] result = new String[0][0];
			result = DBTools.executeQueryWithTableHead(sql);
			// Exactly one matching row is required (length 2 including the header row); zero or
			// several matches leave the button untouched.
			if (result.length == 2) {
				id = result[1][0];
				name = select.getAttribute("name");
				// If no element has a matching from attribute, get(0) throws, and the inner catch
				// skips to the next element.
				Element button = (Element) ExtendElement.findElements(this.getElement(), "from", name).get(0);
				String onclick = button.getAttribute("onclick");
				onclick = onclick.replaceAll("#paramid#", id);
				button.setAttribute("onclick", onclick);
			}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
		
}
