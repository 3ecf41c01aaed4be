/*
 * Renders a date field into a DOM page. setConfig keeps a deep copy of the sibling element whose
 * elementname attribute equals the field's name. On each value, setFieldValue removes the first
 * such sibling from the page. It then fills the kept copy with the value reformatted to that
 * element's timeformat attribute and appends a clone beside the field. setConfig must run before
 * any non-empty value is set, because that path reads dateElement.
 */
package com.syratra.htmlcomponent.field;

import com.syratra.ExtendElement;
import com.syratra.tools.BSCalendar;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class DateProcessor extends FieldValueProcessor {
	private Element dateElement;

	public void setFieldValue(Element e, String value, HttpServletRequest request) {
		if (hasImageElement(e)) {
			Element de = getDateElement(e);
			de.getParentNode().removeChild(de);
		}
		// A null or empty value only removes the old date sibling and sets the value attribute, so
		// no new date is appended.
		if (value != null && !value.equals("")) {
			String v = dateToString(value, dateElement);
			ExtendElement.replaceElementContext(dateElement, v);
			e.getParentNode().appendChild(dateElement.cloneNode(true));
		}
		e.setAttribute("value", value);
	}

	private boolean hasImageElement(Element e) {
		Element parent = (Element) e.getParentNode();
		String name = e.getAttribute("name");
		if (ExtendElement.findElements(parent, "elementname", name).size() != 0) {
			return true;
		}
		return false;
	}

	private String dateToString(String value, Element e) {
		BSCalendar c = new BSCalendar(value, "yyyymmddhhttss");
		String format = e.getAttribute("timeformat");
		return c.toString(format);
	}

	public void setConfig(Element config) {
		super.setConfig(config);
		dateElement=(Element)getDateElement(config).cloneNode(true);
	}

	private Element getDateElement(Element e) {
		Element parent = (Element) e.getParentNode();
		String name = e.getAttribute("name");
		return (Element) ExtendElement.findElements(parent, "elementname", name).get(0);
	}

	public void setReadOnly(Element e, String value) {
		
	}
}
