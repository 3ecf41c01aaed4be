/*
 * Extends RightResourceTreeModel so that each node link's onclick carries the ID of the resource
 * named by the "resourceid" request parameter.
 */
package com.syratra.resource;

import com.syratra.EntityManager;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class LicenseTreeModel extends RightResourceTreeModel {
	
	Resource resource;
	Resource byResource;
	
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		String resourceid = request.getParameter("resourceid");
		if(resourceid!=null)
			resource=(Resource)EntityManager.getInstance().getObject(resourceid);
	}
	
	public void setContextNode(Element nodeLink, Object modelNode) throws Exception {
		if(resource!=null)
		{
			String onclick=nodeLink.getAttribute("onclick");
			// Replaces every "#resourceid#" placeholder before the superclass edits the link.
			// Without the parameter, the onclick is passed on unchanged.
			onclick=onclick.replaceAll("#resourceid#",resource.getID());
			nodeLink.setAttribute("onclick",onclick);
		}
		super.setContextNode(nodeLink,modelNode);
	}	 
}
