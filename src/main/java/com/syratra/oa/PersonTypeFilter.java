/*
 * Filters a list of entities by the person type chosen in the "selectsearch" request parameter,
 * matching it against each entity's "f_class" attribute.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PersonTypeFilter implements LookFilter {

	/**
	 * Keeps the last non-empty choice, so a later request without the parameter still filters by
	 * the earlier type.
	 */
	private String type;

	private String getType(HttpServletRequest request) {
		String type = request.getParameter("selectsearch");

		if (type != null && !type.equals("")) {
			this.type = type;
		}
		return this.type;
	}

	public List filter(User user, HTMLBasicComponent component, List infors, HttpServletRequest request) {
		List result = new LinkedList();
		String param = getType(request);

		if (param != null) {
			try {
				// Re-decodes the raw parameter bytes as ISO8859-1 into the platform default
				// charset, so that non-ASCII type names compare correctly.
				param = new String(param.getBytes("ISO8859-1"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		// With no choice, an empty choice, or "全部" (all), the input list itself is returned
		// unfiltered.
		if (param == null || param.equals("") || param.equals("全部")) {
			return infors;
		}
		// Keeps only entities whose "f_class" equals the chosen type exactly; entities without the
		// attribute are dropped.
		for (Iterator it = infors.iterator(); it.hasNext();) {
			Entity e = (Entity) it.next();
			String type = (String) e.getAttributes().get("f_class");
			if (type != null && type.equals(param)) {
				result.add(e);
			}
		}
		return result;
	}
}
