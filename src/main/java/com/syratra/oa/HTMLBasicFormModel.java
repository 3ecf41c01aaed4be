/*
 * Minimal form model that keeps the form's attributes in one Hashtable: updateAttributes merges
 * new entries over existing keys, and getAttributes returns that same table, so changes made by
 * callers show in the model. The other interface methods do nothing, and getOptions returns null.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTMLBasicFormModel implements HTMLFormModel {
	/**
	 * 表单的属性
	 */
	protected Hashtable attributes = null;

	public HTMLBasicFormModel() {
		attributes = new Hashtable();
	}

	public void init(HttpServletRequest request) throws Exception {
	}

	public Hashtable getAttributes() throws Exception {
		return attributes;
	}

	public void updateAttributes(Hashtable ht) throws Exception {
		attributes.putAll(ht);
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	}

	public void setComponent(HTMLBasicComponent _component) {
	}

	public void updatePageElement(HTMLBasicComponent container) throws Exception {
	}

	public Iterator getOptions(String param) throws Exception {
		return null;
	}
}
