/*
 * Form component whose service redirects straight to the URL in the "toURL" attribute of the
 * page's first <form>, appending "&compid=" and the component name.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class RenewPassFormComponent extends HTMLFormComponent
{
    public RenewPassFormComponent(HTMLBasicComponent parent) throws Exception
    {
        super(parent);
    }
    public void init(HttpServletRequest request,Element e)throws Exception
    {
    	super.init(request,e);
    }
    public void service(HttpServletRequest request,HttpServletResponse response)throws Exception
    {
    	Element e=(Element)getPage().getDocument().getElementsByTagName("form").item(0);
    	String url=e.getAttribute("toURL");
    	String toURL=url+"&compid="+getName();
    	response.sendRedirect(toURL);
    }
    /**
     * Overridden with an empty body, so the parent form's element update does not run for this
     * component.
     */
    protected void updateElement()throws Exception
    {

    }
	/**
	 * Both dispose overloads are empty and do nothing here.
	 */
	public void dispose(String name,String selectId)
	{
		
	}
	
	public void dispose(Hashtable ht)
	{
		
	}

}
