/*
 * Substitutes request parameters into the onclick handlers of marked buttons when the page
 * renders. The parameter map is taken once in init, so later requests do not change the
 * substituted values.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class HTMLButtonComponent extends HTMLBasicComponent {
	private Map parameters = new HashMap();
	
	//dealElements:该组件下所有带htmlbutton属性的按钮
	protected LinkedList dealElements = new LinkedList();
	
	public HTMLButtonComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	} 

	public void init(HttpServletRequest request,Element e) throws Exception {
		super.init(request, e);
		parameters = request.getParameterMap();
		}
	
	
	protected void updateElement() throws Exception {
		dealElements.clear(); 
		// Only elements with htmlbutton="htmlbutton" are processed. Each #key# placeholder gets
		// the first value of that parameter, so id=7 turns go('#id#') into go('7').
		dealElements = ExtendElement.findElements(element,"htmlbutton","htmlbutton");
		Iterator iter = dealElements.iterator();
		while(iter.hasNext()){
			Element dealElement=(Element)iter.next();
			String value = dealElement.getAttribute("onclick");
			Set keys = this.parameters.keySet();
			Iterator it = keys.iterator();
			while(it.hasNext())
			{
				String key = (String)it.next();
				String[] v = (String[])parameters.get(key);
				value = value.replace("#"+key+"#",escapeScript(v[0]));
			}
			dealElement.setAttribute("onclick",value);
		}
	}

	private static String escapeScript(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c == '\u2028' || c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
