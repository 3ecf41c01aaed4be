/*
 * Looks up the gas quantity for the parentid request parameter through PartyEntityHelper and
 * returns it under the element's name attribute.
 */
package com.telvalia.entity.propertygather;

import com.telvalia.util.PartyEntityHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class GasQuatityGather implements PropertyGather {
	public Map gather(HttpServletRequest request, Element element,
			HTMLBasicComponent component, Hashtable attrs) {
		Map result = new HashMap();
		String parentid = request.getParameter("parentid");

		String value = PartyEntityHelper.getGasQuatity(parentid);
		// A null or empty lookup gives an empty map, which the PropertyGather contract allows.
		if (value != null && !value.equals("")) {
			result.put(element.getAttribute("name"), value);
		}
		return result;
	}
}
