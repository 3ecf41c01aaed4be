package com.syratra.website;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class PageRefurbishComponent extends HTMLBasicComponent {
	
	public PageRefurbishComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}
	
	private static final String POP_SHOWN = PageRefurbishComponent.class.getName() + ".popShown";
	public void init(HttpServletRequest request,Element element) throws Exception  {
		super.init(request,element);
		
		// The body's "pop" script runs on load only on the first request of each session.
		// A repeat from the same session clears onload.
		HttpSession current = request.getSession();
		if(current.getAttribute(POP_SHOWN) != null){
			Element  body = (Element)getPage()
				.getDocument().getElementsByTagName("body").item(0);
			body.removeAttribute("onload");
		}else{
			current.setAttribute(POP_SHOWN, Boolean.TRUE);
			Element body = (Element)getPage()
				.getDocument().getElementsByTagName("body").item(0);
			String pop = body.getAttribute("pop");
			body.setAttribute("onload",pop);
		}
	}
}
