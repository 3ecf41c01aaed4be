/*
 * Form component that repeats a subsystem template row. service captures the first subsystem
 * element, and updateElement appends one deep clone for each item in the model's subsystem
 * collection and lets the model fill each clone by its index. service must run before
 * updateElement.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UserMapFormComponent extends HTMLFormComponent {
	private Element copyElement = null;

	public UserMapFormComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		copyElement = (Element) getElement().getElementsByTagName("subsystem")
				.item(0);
	}

	/**
	 * <p>
	 * 生成用户元素
	 * </p>
	 * 
	 * @throws Exception
	 */
	public void updateElement() throws Exception {
		Collection coll = ((UserMapFormModel) model).getSubSystem();
		// A null collection returns at once and also skips the superclass update.
		if (coll == null)
			return;
		for (int i = 0; i < coll.size(); i++) {
			// Each clone is appended under the template's parent, and the template itself stays in
			// the tree.
			Node node = copyElement.cloneNode(true);
			copyElement.getParentNode().appendChild(node);
			((UserMapFormModel) model).modifyElement((Element) node, i);
		}
		super.updateElement();
	}
}
