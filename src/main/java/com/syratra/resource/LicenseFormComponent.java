/*
 * Renders one form cell per right type of its LicenseFormModel. init keeps a deep copy of the
 * righttypes container as a template, and each updateElement empties the live container and
 * refills it from that template.
 */
package com.syratra.resource;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class LicenseFormComponent extends HTMLBasicComponent {
	Element rightElement;
	public LicenseFormComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		// Cloned before any update empties the live element, so the template cells survive.
		rightElement = (Element) ExtendElement.findElements(getElement(),
				"righttypes", "righttypes").get(0);
		rightElement = (Element) rightElement.cloneNode(true);
	}

	protected void updateElement() throws Exception {
		Collection rights = ((LicenseFormModel) model).getRights();
		Element dealElement = (Element) ExtendElement.findElements(getElement(),
				"righttypes", "righttypes").get(0);
		ExtendElement.removeChilds(dealElement);
		Element ele = (Element)rightElement.getElementsByTagName("td").item(0);
		Iterator iter = rights.iterator();

		while (iter.hasNext()) {
			String item = (String) iter.next();
			Element e = (Element) ele.cloneNode(true);
			dealElement.appendChild(e);
			((LicenseFormModel)model).setRightElement(e,item,getPage().getDocument());
		}
		// With no right types, a childless copy of the template cell shows No, or 无 when the en
		// attribute is absent.
		if(rights.size()==0){
			String str=getNoRightTypesStr();
			Element cell = (Element) ele.cloneNode(false);
			cell.appendChild(getPage().getDocument().createTextNode(str));
			dealElement.appendChild(cell);
		}
		super.updateElement();
	}
	/**返回无权限的字符*/
	public String getNoRightTypesStr(){
		if(getElement().hasAttribute("en")){
			return "No";
		}else return "无";
	}
}
