/*
 * Base for the per-field-kind renderers: subclasses write a value into a field element and can
 * read back the configuration element stored by setConfig.
 */
package com.syratra.htmlcomponent.field;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public abstract class FieldValueProcessor {
	private Element config;

	public abstract void setFieldValue(Element element, String newFieldValue, HttpServletRequest request);

	public void setConfig(Element e) {
		this.config = e;
	}

	public Element getConfig() {
		return config;
	}

	public abstract void setReadOnly(Element element, String readOnly);
}
