/*
 * Shows a visit counter kept in the first row of t_counter, incrementing it only when a request
 * comes from a session other than the last one seen. The last session is held in a static field
 * shared by all instances. The check, the remembering and the update all run under the class lock.
 */
package com.syratra.website;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class HTMLCounterComponent extends HTMLBasicComponent {

	private static HttpSession session = null;

	private String counter = "";

	public HTMLCounterComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);

		synchronized (HTMLCounterComponent.class) {
		if (session != null) {
			// A different session id counts as a new visit: that session becomes the remembered
			// one and the stored count goes up. A repeat from the same session only rereads the
			// count.
			if (!request.getSession().getId().equals(session.getId())) {
				session = request.getSession();
				counter = getCount();
			} else {
				final String sql = "select counter from t_counter";
				String[][] result = DBTools.executeQueryWithTableHead(sql);
				// Row 0 of the result holds the column headings, so row 1, column 0 is the first
				// stored value.
				counter = result[1][0];
			}
		} else {
			session = request.getSession();
			counter = getCount();
		}
		}

		Element counterElement = (Element) ExtendElement.findElements(e, "type",
				"counter").get(0);
		ExtendElement.replaceElementContext(counterElement, getPage()
				.getDocument().createTextNode(counter));
	}

	private synchronized static String getCount() throws Exception {
		final String createSql = "select counter from t_counter";
		DBTools.executeQueryWithTableHead(createSql);
		final String sql = "select counter from t_counter";
		String[][] result = DBTools.executeQueryWithTableHead(sql);
		// Example: a stored counter of 41 becomes 42, is written back, and 42 is returned for
		// display.
		result[1][0] = Integer.toString(Integer.parseInt(result[1][0]) + 1);
		DBTools.excuteUpdate("update t_counter set counter = "
				+ Long.toString(Integer.parseInt(result[1][0])));
		return result[1][0];
	}
}
