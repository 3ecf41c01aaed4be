/*
 * Fills a form element from one SimpleEntity, looked up in EntityManager by the id a container
 * passes through initParam. setLogo sets the logo image source from the entity's f_logo or a
 * default image. setAtts writes entity values into the value attribute of the elements found by
 * readonly="readonly". It then renders each "context" element as plain text, a link or a mailto
 * link. Several element attributes (showname, linkname, email, title) hold entity attribute names
 * rather than values, and are resolved through entity.getAttributes().
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;

import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityFormComponent extends HTMLFormComponent implements ContainerParam{
	public EntityFormComponent(HTMLBasicComponent parent) throws Exception {
			super(parent);
	}
	public void initParam(HttpServletRequest request, HashMap params) {
		// Expects the entity id under "id", the key that EntityContainerModel.getInitParams
		// supplies.
		String id = (String)params.get("id");
		SimpleEntity entity = (SimpleEntity)EntityManager.getInstance().getObject(id);
		Element e = this.getElement();
		this.setLogo(e, entity);
		this.setAtts(e, entity);
	}
	protected void setAtts(Element element,SimpleEntity entity){
		LinkedList ls = ExtendElement.findElements(element,"readonly","readonly");
		if (ls.size()>0){
			this.setInput(ls, entity);
		}
		NodeList nl = element.getElementsByTagName("context");
		for (int i=0; i<nl.getLength(); i++){
			Element context = (Element)nl.item(i);
			this.setText(context,entity);
		}
	}
	protected void setInput(LinkedList list, SimpleEntity entity){
		for (int i=0; i<list.size(); i++){
			Element e = (Element)list.get(i);
			String name = e.getAttribute("name");
			// A missing attribute is written as an empty string, so every matched input gets a
			// value attribute.
			String value = (String)entity.getAttributes().get(name);
			if (value == null){
				value = "";
			}
			e.setAttribute("value",value);
		}
	}
	protected void setText(Element element, SimpleEntity entity){
		// Indirect lookup: showname="f_name" means the text shown is the entity's f_name value.
		String show = element.getAttribute("showname");
		show = (String)entity.getAttributes().get(show);
		/********* 获得链接地址*************/
		String link = element.getAttribute("linkname");
		link = (String)entity.getAttributes().get(link);
		String email = element.getAttribute("email");
		email = (String)entity.getAttributes().get(email);
		// A link takes precedence over an email; only when neither resolves is the content
		// replaced by plain text.
		if (link != null){
			this.setURL(show, link, element, entity);
		}else if (email != null){
			this.setEmail(show, email, element);
		}else{
			// Replaces the element's first child with the resolved text; this needs the element to
			// have at least one child.
			Node node = element.getChildNodes().item(0);
			element.removeChild(node);
			element.appendChild(this.getPage().getDocument().createTextNode(show));
		}
	}
	protected void setURL(String show, String link, Element e, SimpleEntity entity){
		int index = link.indexOf("://");
		if (index == -1){
			link = "http://"+link;
		}
		// The first child of the context element must be the anchor element, or the cast fails.
		Element a = (Element)e.getFirstChild();
		a.setAttribute("href",link);
		String title = e.getAttribute("title");
		title = (String)entity.getAttributes().get(title);
		// The title attribute is set only when the entity's value is non-empty, so any title in
		// the template stays otherwise.
		if (title != null && !title.equals("")){
			a.setAttribute("title",title);
		}
		ExtendElement.replaceElementContext(a,show);
	}
	protected void setEmail(String show, String email, Element e){
		Element a = (Element)e.getFirstChild();
		a.setAttribute("href","mailto:"+email);
		ExtendElement.replaceElementContext(a,show);
	}
	protected void setLogo(Element element, SimpleEntity entity){
		LinkedList ls = ExtendElement.findElements(element,"logo","logo");
		if (ls.size()>0){
			Element logo = (Element) ls.get(0);
			String logoSrc = (String)entity.getAttributes().get("f_logo");
			if (logoSrc != null && !logoSrc.equals("")){
				logo.setAttribute("src",logoSrc);
			}else{
				// Entities without f_logo get this fixed default image.
				logo.setAttribute("src","../images/logo_00.gif");
			}
		}
	}
}
