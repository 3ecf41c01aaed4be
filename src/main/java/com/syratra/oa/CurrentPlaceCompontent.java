/*
 * Fills the "f_parentname" element with a location label chosen from request parameters in
 * priority order. With "parentid" it shows that resource's name. Otherwise "id" gives the name of
 * that resource's parent. Otherwise "point" gives a breadcrumb of that resource's ancestors
 * without the root, followed by its own name. The first two cases set the element's "value"
 * attribute, while the breadcrumb replaces the element's text content.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class CurrentPlaceCompontent extends HTMLBasicComponent
{
	HTMLBasicComponent html;
	public CurrentPlaceCompontent(HTMLBasicComponent parent) throws Exception
	{
		super(parent);
	}
	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		super.service(request, response);
		String parentid = request.getParameter("parentid");
		String id = request.getParameter("id");
		String pointid = request.getParameter("point");
		if (parentid != null && !parentid.equals(""))
		{
			BasicResource resource = (BasicResource) EntityManager
					.getInstance().getObject(parentid);
			String parentidname = (String) resource.getAttributes()
					.get("name");
			Element place = (Element) ExtendElement.findElements(element,
					"name", "f_parentname").get(0); // f_parent 和父节点相关
			place.setAttribute("value", parentidname);
		}
		else if (id != null && !id.equals(""))
		{
			// The label here is the parent's name, not the name of the resource given by "id".
			Resource resource = ((BasicResource) EntityManager.getInstance()
					.getObject(id)).getParent();
			String parentidname = (String) resource.getAttributes()
					.get("name");
			Element place = (Element) ExtendElement.findElements(element,
					"name", "f_parentname").get(0); // f_parent 和父节点相关
			place.setAttribute("value", parentidname);
		}
		else if (pointid != null && !pointid.equals(""))
		{
			BasicResource resource = (BasicResource) EntityManager
					.getInstance().getObject(pointid);
			LinkedList ll = resource.getParentsWithoutRoot();
			String nodes = "";
			// Walks the ancestor list from its last element to its first; for a list [B, A] and a
			// resource named C, the label becomes "A > B > C". Each ancestor appears through its
			// toString.
			for (int i = ll.size() - 1; i >= 0; i--)
			{
				nodes += ll.get(i) + " > ";
			}
			String selfName = (String) resource.getAttributes()
					.get("name");
			Element place = (Element) ExtendElement.findElements(element,
					"name", "f_parentname").get(0); // f_parent 和父节点相关
			ExtendElement.replaceElementContext(place, nodes
					+ selfName);

		}
	}
}
