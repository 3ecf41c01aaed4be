/*
 * Renders the style chooser form backed by a PersonalStyleEntity model. setSelectValue fills a
 * select element with one option per CssStyle and then applies setDefaultValue. service, after the
 * base service, appends to the page body one hidden div per style holding its f_introduction text.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class PersonalStyleFormComponent extends HTMLFormComponent {
	
	public PersonalStyleFormComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		super.service(request, response);
		setCommentList();
	}
	
	/**
	 * Existing children are removed first, so repeated calls do not pile up options. Each option's
	 * value is the style ID and its text is the style's toString. Any exception is printed and
	 * swallowed.
	 */
	public void setSelectValue(org.w3c.dom.Element dealElement,String objectName) throws Exception{
		
		try {
			ExtendElement.removeChilds(dealElement);
			Iterator iter = ((PersonalStyleEntity)this.model).getOptions();
			int i = 0;
			while(iter.hasNext()){
				Entity item = (Entity)iter.next();
				org.w3c.dom.Element element = this.getPage().getDocument().createElement("option");
				dealElement.appendChild(element);
				String value = item.getID();
				element.setAttribute("value",value);
				String context = item.toString();
				Text text = this.getPage().getDocument().createTextNode(context);
				element.appendChild(text);
				// i is used only as a flag, so that just the first option gets selected="true"
				// before setDefaultValue runs.
				if(i == 0){
					element.setAttribute("selected","true");
					i++;
				}
			}
			setDefaultValue(dealElement,objectName);
		} catch (Exception e) {
			System.out.println("An Exception in setSelectValue() method in PersonalStyleFormComponent!");
			e.printStackTrace();
		}
	}
	@SuppressWarnings("unchecked")
	private void setCommentList(){
		// The span goes into the first body element of the page document.
		Element span = this.getPage().getDocument().createElement("span");
		this.getPage().getDocument().getElementsByTagName("body").item(0).appendChild(span);
		Iterator iter = ((PersonalStyleEntity)this.model).getOptions();
		while(iter.hasNext()){
			Entity cssStyle = (Entity)iter.next();
			Element e = createDiv("comment"+cssStyle.getID(),(String)cssStyle.getAttributes().get("f_introduction"));
			span.appendChild(e);
		}
	}
	
	/**
	 * Each div starts hidden through an inline style, and its id joins "comment" with the style
	 * ID; style ID 7 gives "comment7".
	 */
	private Element createDiv(String id,String content){
		Element element = this.getPage().getDocument().createElement("div");
		element.setAttribute("id", id);
		element.setAttribute("style", "visibility:hidden");
		Text text = this.getPage().getDocument().createTextNode(content);
		element.appendChild(text);
		return element;
	}
}
