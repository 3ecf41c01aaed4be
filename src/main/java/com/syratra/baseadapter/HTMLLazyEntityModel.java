/*
 * Adds a tab index to the page's onload script. init stores the component's onload attribute as a
 * template, and service replaces each "#first#" in it with the tabindex request parameter before
 * adding it to the page. init must run before service, which reads that template.
 */
package com.syratra.baseadapter;

import com.syratra.Entity;
import com.syratra.EntityManager;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class HTMLLazyEntityModel extends AdvancedSimpleEntity {

	private static final long serialVersionUID = 8847140322667581537L;
	private String body;
	/**
	 * description 当前页面元素
	 */
	protected org.w3c.dom.Element e = null;	

	public HTMLLazyEntityModel() {
		super();
	}

	/**
	 * @param ht
	 */
	public HTMLLazyEntityModel(Hashtable ht) {
		super(ht);
	}
	
	public void init(HttpServletRequest request) throws Exception{
		super.init(request);
		e = getComponent().getPage().getElement();
		body = getComponent().getElement().getAttribute("onload");
	}
	
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		super.service(request, response);
		String tabindex = request.getParameter("tabindex");
		// A missing or empty tabindex selects tab "1".
		if (tabindex == null || tabindex.equals("")){
			tabindex = "1";
		}
		// Working on a local copy keeps the template intact, so each request substitutes afresh.
		String body = this.body.replaceAll("#first#", tabindex);
		getComponent().getPage().addOnload(body);
	}
	
	
	protected Entity getEntity(HttpServletRequest request, String name,
			 String param) {
		try {
			// The entity type comes from the request parameter "<name>_entitytype", and param
			// identifies the entity within that type.
			String entityType = request.getParameter(name +"_entitytype");
			return EntityManager.getInstance().getObject(entityType,param,BasicComponent.getPage());
		} catch (Exception e) {
			// Lookup failures are wrapped as unchecked so the signature declares none.
			throw new RuntimeException(e);
		}
	}

}
