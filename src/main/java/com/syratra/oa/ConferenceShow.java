/*
 * Read-only form model for a single conference. init takes the ID from the request attribute "id",
 * not from a parameter, and looks the entity up through the "entity" manager. getAttributes then
 * returns that entity's attributes. Updates, service and page updates do nothing, and getOptions
 * returns null.
 */
package com.syratra.oa;

import com.syratra.ManagerGroup;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConferenceShow implements HTMLFormModel
{
	SimpleEntity conference = null;
	HTMLBasicComponent compoment = null;
	@Override
	public void updateAttributes(Hashtable ht) throws Exception
	{
		
	}
	
	@Override
	public Hashtable getAttributes() throws Exception
	{
		// init must run first; before it, conference is null.
		return conference.getAttributes();
	}

	@Override
	public Iterator getOptions(String name) throws Exception
	{
		return null;
	}

	@Override
	public void init(HttpServletRequest request) throws Exception
	{
		String id = (String) request.getAttribute("id");
		conference = (SimpleEntity) ManagerGroup.getManagerGroup()
				.getManager("entity").getObject(id);
	}
	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		
	}

	@Override
	public void setComponent(HTMLBasicComponent component)
	{
		this.compoment = component;		
	}
	
	@Override
	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
		
	}	
}
