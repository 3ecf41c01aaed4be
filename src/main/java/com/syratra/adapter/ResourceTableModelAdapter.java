/*
 * Extends the resource table model so the page's functionlink element takes the link attribute of
 * the resource whose id arrives in the request's point parameter.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTableModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ResourceTableModelAdapter extends ResourceTableModel{
    private String parentID;   
    public ResourceTableModelAdapter() {
        super();
    }    
   public void service(HttpServletRequest request, HttpServletResponse response) 
   throws Exception {
       super.service(request,response);
       // Stored after the superclass has serviced the request and read later by updatePageElement;
       // a missing or empty value leaves functionlink unchanged.
       this.parentID=request.getParameter("point");
   }
 
   public void updatePageElement(HTMLBasicComponent component) throws Exception {
       super.updatePageElement(component);
       if(parentID!=null&&!parentID.equals("")){
	    	Element e=component.getElement();
	    	LinkedList nl=ExtendElement.findElements(e,"name","functionlink");
            // The lookup runs before the element check, so it happens even when the page has no
            // functionlink element.
            Resource resource=(Resource)EntityManager.getInstance().getObject(parentID);
	        if(nl.size()>0){
	    		Element functionlink=(Element)nl.get(0);
	            functionlink.setAttribute("value",(String)(resource.getAttributes().get("link")));
	    	}else{
	    		System.out.println("缺少元素，格式为 name='functionlink' ,无法正常显示链接");
	    	}          
       }
   }
   
   
}
