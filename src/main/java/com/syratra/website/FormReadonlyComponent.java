/*
 * Renders a form template read-only. It strips every element marked withright and hides the ones
 * marked showtime=abate. It also fills each named field from the form model's attribute table,
 * optionally marking the field readonly.
 */
package com.syratra.website;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLFormModel;

import java.util.Hashtable;
import java.util.LinkedList;

import org.w3c.dom.Element;

public class FormReadonlyComponent extends HTMLFormComponent {

	public FormReadonlyComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}


	/**
	 * Removes each element whose withright attribute equals withright from its parent. It then
	 * turns each element whose showtime equals abate into a hidden input by setting its type to
	 * hidden.
	 */
	public void setButtonElementsAbate() {
		LinkedList abateElement = ExtendElement.findElements(this.element,
				"withright", "withright");
		Element e = null;
		// The matches are collected into a list before any node is detached, so removing them from
		// the DOM does not disturb the loop.
		for (int i = 0; i < abateElement.size(); i++) {
			e = (Element) abateElement.get(i);
			e.getParentNode().removeChild(e);
		}
		abateElement = ExtendElement.findElements(this.element, "showtime",
				"abate");
		for (int i = 0; i < abateElement.size(); i++) {
			((Element) abateElement.get(i))
					.setAttribute("type", "hidden");
		}

	}


	protected void setFieldValue(Element dealElement) throws Exception {
		// Values are looked up by the element's name in lower case, so keys in the model's table
		// must be lower case to match.
		Hashtable hashtable = ((HTMLFormModel) this.model).getAttributes();
		String objectName = null;
		objectName = dealElement.getAttribute("name");
		if (objectName == null) {
			throw new Exception("模板文件错误，要处理的元素没有名称");
		}

		String objectValue = (String) hashtable.get(objectName.toLowerCase());
		// A missing value becomes an empty string, so a field with no data is cleared rather than
		// keeping its template text.
		if (objectValue == null) {
			objectValue = "";
		}
		String tagName = dealElement.getTagName();
		if (tagName != null) {
			if (tagName.toLowerCase().equals("button")) {
				dealElement.setAttribute("value", objectValue);
			} else if (tagName.toLowerCase().equals("input")) {
				String objectType = dealElement.getAttribute("type");
				// Text-like inputs, including one with no type (an empty string), take the value
				// directly.
				if ((objectType.toLowerCase().equals(""))
						|| (objectType.toLowerCase().equals("text"))
						|| (objectType.toLowerCase().equals("password"))
						|| (objectType.toLowerCase().equals("button"))
						|| (objectType.toLowerCase().equals("submit"))
						|| (objectType.toLowerCase().equals("reset"))
						|| (objectType.toLowerCase().equals("hidden"))) {
					// Inputs flagged editfield, or whose template value is 附件, keep their template
					// value untouched.
					if (dealElement.getAttribute("editfield").equals("editfield")
							|| dealElement.getAttribute("value").equals("附件")) {

					} else {
						dealElement.setAttribute("value", objectValue);
					}
				} else if (objectType.toLowerCase().equals("radio")
						|| objectType.toLowerCase().equals("checkbox")) {
					// Radio and checkbox inputs are checked only when the value is true in any
					// letter case; any other value, including empty, removes checked.
					if (objectValue.toLowerCase().equals("true")) {
						dealElement.setAttribute("checked", "true");
					} else {
						dealElement.removeAttribute("checked");
					}
				}
			} else if (tagName.toLowerCase().equals("textarea")) {
				setTextareaValue(dealElement, objectValue);
			} else if (tagName.toLowerCase().equals("select")) {
				setSelectValue(dealElement, objectValue);
			}
		}
		//此段代码用于将所有输入框变成不可写的
		if (readOnlyShow) {
			// When the inherited readOnlyShow flag is set, every handled element, whatever its
			// tag, is marked readonly and gets class white, replacing any class it had.
			dealElement.setAttribute("readonly", "readonly");
			dealElement.setAttribute("class", "white");
		}
	}

}
