/*
 * Page component that shows one record. init hands itself to its HTMLDocPageModel and collects the
 * page's contextarea elements, and service stores the request's id. updateElement fills each
 * contextarea from the model and writes that id into the first input's onclick, so service must
 * run before updateElement.
 */
package com.syratra.htmlcomponent;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HTMLDocPageComponent extends HTMLBasicComponent{
	
	NodeList eList = null;
	
	String id = null;
	
	public HTMLDocPageComponent(HTMLBasicComponent parent)throws Exception{
		super(parent);
	}
	
	public void init(HttpServletRequest request,Element e)throws Exception{
		super.init(request,e);
		((HTMLDocPageModel)model).setComponent(this);
		eList = getPage().getDocument().getElementsByTagName("contextarea");
	}
	
	protected void updateElement()throws Exception{
		super.updateElement();
		for(int i=0;i<eList.getLength();i++){
		  Element e = (Element)eList.item(i);
		  ((HTMLDocPageModel)model).setContext(e,getPage().getDocument());
		}
		Element elem = (Element)element.getElementsByTagName("input").item(0);
		String onclick = elem.getAttribute("onclick");
		// The id is URL-encoded, and a missing id yields "point=null"; the template name and
		// readonly=true are fixed values.
		onclick = onclick.replace("point=","point=" + encodeParam(id));
		onclick = onclick.replaceAll("templatename=","templatename=附件只读模板");
		onclick = onclick.replaceAll("readonly=","readonly=true");
		elem.setAttribute("onclick",onclick);
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response)
	 throws Exception{
		super.service(request,response);
		id = request.getParameter("id");
	}
	
	private static String encodeParam(String s)throws Exception{
		return s == null ? null : URLEncoder.encode(s, "UTF-8");
	}
}
