/*
 * Attachment button on a form. init takes the table name from the parent form element's name
 * attribute and the id from the parent form model's "id" attribute. service replaces that id with
 * the request's URL-encoded id parameter when present, and updateElement writes both into the
 * onclick of the first element marked accessories="accessories", so init must precede
 * updateElement.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class HTMLFormAccessories extends HTMLBasicComponent{
	
	private String tableName="";
	
	private String id = "";
	
	/**
	 * Own copy of the element passed to init, searched by setButtonAction.
	 */
	private Element element=null;
	
	public HTMLFormAccessories(HTMLBasicComponent parent)throws Exception{
	   super(parent);
	}
	
	public void init(HttpServletRequest request,Element e)throws Exception{
		super.init(request,e);
		element = e;
		setTableName();
		setID();
	}
	
	protected void updateElement()throws Exception{
		setButtonAction();
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response)
	 throws Exception{
		super.service(request,response);
		if(request.getParameter("id")!=null){
			id = URLEncoder.encode(request.getParameter("id"),"UTF-8");
		}
	}
	
	public void setTableName(){
		tableName = parent.element.getAttribute("name");
	}
	
	public void setID()throws Exception{
		id = (String)((HTMLFormModel)parent.model).getAttributes().get("id");
	}
	
	public void setButtonAction(){
		Element e=(Element)ExtendElement.findElements(element,"accessories","accessories").get(0);
		String s=e.getAttribute("onclick");
		s=s.replace("tableName=","tableName="+tableName);
		// A null id gives "id=null".
		s=s.replace("id=","id="+id);
		e.setAttribute("onclick",s);
	}
	
}
