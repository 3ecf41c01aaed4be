/*
 * Fixed HTMLTableContainerModel whose lifecycle methods do nothing. It reports 40 items, and each
 * position's parameter map holds a single entry whose value is a fixed text followed by the
 * position number.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTMLTableContainerOnLineUser implements HTMLTableContainerModel {

	Hashtable onLineUsers = new Hashtable();

	public void init(HttpServletRequest request) throws Exception {

	}

	/**
	 * @see com.syratra.htmlcomponent.HTMLBasicModel#service(HttpServletRequest, HttpServletResponse)
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		}

	/**
	 * @see com.syratra.htmlcomponent.HTMLBasicModel#setComponent(HTMLBasicComponent)
	 */
	public void setComponent(HTMLBasicComponent component) {
	}

	/**
	 * @see com.syratra.htmlcomponent.HTMLBasicModel#updatePageElement(HTMLBasicComponent)
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}
	/**
	 * @see com.syratra.oa.HTMLTableContainerModel#getCount()
	 */
	public int getCount() {
		// A container using this model therefore always lays out 40 items.
		return 40;
	}

	/**
	 * @see com.syratra.oa.HTMLTableContainerModel#getInitParams(int)
	 */
	public HashMap getInitParams(int number) {
		HashMap result = new HashMap();
			result.put("","王小明"+number);
		return result;
	}

}
