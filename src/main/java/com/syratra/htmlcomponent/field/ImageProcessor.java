/*
 * Shows an image beside an image field. setConfig copies, as a template, the sibling element whose
 * elementname attribute matches the field's name. setFieldValue removes the first such sibling
 * from the page. For a non-empty value it then points the template's src at ../attackment/ plus
 * the value and appends a clone next to the field. setConfig must come first, since the template
 * is only set there.
 */
package com.syratra.htmlcomponent.field;

import com.syratra.ExtendElement;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ImageProcessor extends FieldValueProcessor {
	private Element imageElement;

	public void setFieldValue(Element e, String value,
			HttpServletRequest request) {
		if (hasImageElement(e)) {
			Element imagee = getImageElement(e);
			imagee.getParentNode().removeChild(imagee);
		}
		if (value != null && !value.equals("")) {
			imageElement.setAttribute("src", "../attackment/"
					+ value);
			e.getParentNode().appendChild(imageElement.cloneNode(true));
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

	public void setConfig(Element config) {
		super.setConfig(config);
		imageElement = (Element)getImageElement(config).cloneNode(true);
	}

	private Element getImageElement(Element e) {
		Element parent = (Element) e.getParentNode();
		String name = e.getAttribute("name");
		return (Element)ExtendElement.findElements(parent, "elementname", name).get(0);
	}

	public void setReadOnly(Element e, String value) {
		
	}
}
