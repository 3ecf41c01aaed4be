/*
 * Form component that runs the inherited field filling and then replaces every element marked
 * writable="false" with a plain text node. The text node holds the model's attribute of the same
 * name, so read-only fields appear as text.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;

/**
 * 展示表单组件。由于排除业务逻辑后，表单组件仅用来做格式化显示，由该组件用读取model的信息来对writable为false的信息做格式化。
 */
public class DisplayFormComponent extends HTMLFormComponent {

	private static final long serialVersionUID = 1L;

	public DisplayFormComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	
	/**
	 * 将值放入各个元素，特殊元素需要做特殊的运算
	 * @param e
	 * @throws Exception
	 */
	protected void setFieldValue(Element e) throws Exception {
		super.setFieldValue(e);
		LinkedList list = ExtendElement.findElements(getElement(),"writable","false");
		Iterator iter= list.iterator();
		while(iter.hasNext()){
			Element item=(Element)iter.next();
			String name=item.getAttribute("name");
			String value=(String)((HTMLFormModel)model).getAttributes().get(name);
			if (value==null||value.trim().equals(""))
				value="??"; // 当没有值时显示"??"
			// The element is swapped out of its parent, so it is no longer in the page after
			// rendering.
			item.getParentNode().replaceChild(getPage().getDocument().createTextNode(value),item);
		}
	}

}
