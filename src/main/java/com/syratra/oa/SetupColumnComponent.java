/*
 * Form component that sends the user to a column's news list page. init finds the website Column
 * whose name equals the element's "column" attribute and keeps its id. service redirects to the
 * news_title template with that id. If no column matches, ID stays null and the URL carries
 * "columnid=null".
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.website.Column;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class SetupColumnComponent extends HTMLFormComponent {

	protected String ID = null;

	public SetupColumnComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request,e);
		String name = getElement().getAttribute("column");
		LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.website.Column", "name", name);
		// If several columns share the name, the first returned is used.
		if (ls.size() > 0) {
			Column column = (Column) ls.get(0);
			ID = column.getID();
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		//直接转到相应的页面上
		response.sendRedirect("page.jsp?templatename=news_title&columnid="+ID);
	}
}
