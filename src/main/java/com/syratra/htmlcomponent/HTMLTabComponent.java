/*
 * After the base update, replaces each "#tabs#" in the element's first child node with the tab
 * markup from the HTMLTabModel.
 */
package com.syratra.htmlcomponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HTMLTabComponent extends HTMLBasicComponent {

    /**
	 * Basic constructor
	 * 
	 * @throws Exception
	 */
	public HTMLTabComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLBasicComponent#init(javax.servlet.http.HttpServletRequest, org.w3c.dom.Element)
	 */
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLBasicComponent#updateElement()
	 */
	protected void updateElement() throws Exception {
		super.updateElement();
		Element e = getElement();
	
		// The first child must carry a node value, such as a text node; tabs is a regex
		// replacement string, so any $ or \ in it is interpreted rather than copied.
		Node node = e.getChildNodes().item(0);
		String content = node.getNodeValue();
		String tabs=((HTMLTabModel)model).getTabs();
		content = content.replaceAll("#tabs#",tabs);
		node.setNodeValue(content);
	}

}
