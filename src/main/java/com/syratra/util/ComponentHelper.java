/*
 * Static helpers that resolve page components and entities from a request or a DOM element.
 * getComponent looks up the component named by the "compid" parameter, and getDisposeSelectResult
 * uses it to return either that component or its model as a DisposeSelectResult.
 */
package com.syratra.util;

import com.syratra.Entity;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.DisposeSelectResult;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ComponentHelper
{
	/**
	 * Returns the component itself when it implements DisposeSelectResult; otherwise it casts the
	 * component's model, which throws ClassCastException if that model is some other type.
	 */
	public static DisposeSelectResult getDisposeSelectResult(HttpServletRequest request)
	{
		HTMLBasicComponent fromcomponent=getComponent(request);
		if(fromcomponent instanceof DisposeSelectResult)
		{
			return (DisposeSelectResult)fromcomponent;
		}
		else
		{
			return (DisposeSelectResult)fromcomponent.getModel();
		}
	}
	public static HTMLBasicComponent getComponent(HttpServletRequest request)
	{
		// A missing or empty "compid" gives null rather than a lookup.
		String compid=request.getParameter("compid");
		if(compid==null || compid.equals(""))
		{
			return null;
		}
		else
		{
			HTMLBasicComponent fromcomponent=HTMLBasicComponent.getComponentByID(request,compid);
			return fromcomponent;
		}
	}
	public static Entity getEntity(Element element, AdvancedSimpleEntity model)
	{
		// The DOM returns an empty string when "sourcename" is absent, so the model is then asked
		// for the entity named "".
		String attrName=element.getAttribute("sourcename");
		return model.getEntity(attrName);
	}
}
