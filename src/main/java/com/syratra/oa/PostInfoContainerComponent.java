/*
 * Container for a thread's floors that adds the resource to every floor's init parameters, so
 * PostInfoComponent can check rights against it. The resource is loaded once, from the parentid
 * parameter, and each row's other parameters come from the HTMLTableContainerModel held in model.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.Resource;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class PostInfoContainerComponent extends HTMLTableContainerPageComponent{
	protected Resource resource =null;

	public PostInfoContainerComponent(HTMLBasicComponent parent)throws Exception{
		super(parent);
	}

	public void init(HttpServletRequest request,Element e) throws Exception{
		super.init(request,e);
		if (resource == null){
			String parentID = request.getParameter("parentid");
			resource = (Resource)EntityManager.getInstance().getObject(parentID);
		}
	}

	protected HashMap getInitParams(int i){
		HashMap result = ((HTMLTableContainerModel)model).getInitParams(i);
		result.put("resource",resource);
		return result;
	}

}
