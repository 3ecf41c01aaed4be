package com.syratra.website;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class PageRefurbishComponent extends HTMLBasicComponent {
	
	public PageRefurbishComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}
	
	/**
	 * Static, so one value is shared by every instance and every request in the JVM.
	 */
	private static HttpSession session = null;
	public void init(HttpServletRequest request,Element element) throws Exception  {
		super.init(request,element);
		
		// The body's "pop" script runs on load only when the request's session differs from the
		// last one stored, or none is stored yet. A repeat from the same session clears onload.
		if(session != null){
			if(!request.getSession().getId().equals(session.getId())){
				session = request.getSession();
				Element body = (Element)getPage()
					.getDocument().getElementsByTagName("body").item(0);
				String pop = body.getAttribute("pop");
				body.setAttribute("onload",pop);
			}else{
				Element  body = (Element)getPage()
					.getDocument().getElementsByTagName("body").item(0);
				body.removeAttribute("onload");
			}
		}else{
			session = request.getSession();
			Element body = (Element)getPage()
				.getDocument().getElementsByTagName("body").item(0);
			String pop = body.getAttribute("pop");
			body.setAttribute("onload",pop);
		}
	}
}
