/*
 * Fills a form's picture widget and its load button from the enclosing form component. init caches
 * the widget element, reads the table name from the parent's element, reads the record id from the
 * parent's HTMLFormModel, and reads the item name from the first picture element. service lets a
 * request's id parameter replace that id. updateElement then sets the image src from the model
 * value stored under the item name, and appends the table name, encoded id and item name to the
 * button's onclick parameters.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class HTMLFormPictureComponent extends HTMLBasicComponent {

	private String tableName = "";
	private String id = "";
	private String itemName = "";
	private Element element = null;

	public HTMLFormPictureComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);

		element = e;
		setTableName();
		setID();
		setItemName();
		
	}

	protected void updateElement() throws Exception {
		setPictrue();
		setButtonAction();
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.service(request, response);
		if(request.getParameter("id") != null){
			id = request.getParameter("id");
		}
	}

	public void setTableName() {
		tableName = parent.element.getAttribute("name");
	}

	public void setID() throws Exception {
		id = (String) ((HTMLFormModel) parent.model).getAttributes().get("id");
	}

	public void setItemName() {
		// get(0) throws when no matching descendant exists, so the template must contain a picture
		// element.
		Element e = (Element) ExtendElement.findElements(element, "picture", "picture").get(0);
		itemName = e.getAttribute("name");
	}

	public void setButtonAction() {
		Element e = (Element) ExtendElement.findElements(element, "pictureLoad", "pictureLoad").get(0);
		String s = e.getAttribute("onclick");
		s = s.replaceAll("tableName=", "tableName=" + tableName);
		// Only the id is URL-encoded, because it may come straight from the request; the table and
		// item names are inserted as read.
		s = s.replace("id=", "id=" + encodeParam(id));
		s = s.replaceAll("itemName=", "itemName=" + itemName);
		e.setAttribute("onclick", s);
	}

	private static String encodeParam(String v) {
		try {
			// String.valueOf turns a null id into the text null, so a missing id is encoded rather
			// than throwing.
			return URLEncoder.encode(String.valueOf(v), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public void setPictrue() throws Exception {
		Element e = (Element) ExtendElement.findElements(element, "picture", "picture").get(0);
		String s = (String) ((HTMLFormModel) parent.model).getAttributes().get(itemName);
		// The model value is removed once it is applied; with no value the template's src is left
		// as it is.
		if (s != null) {
			e.setAttribute("src", s);
			((HTMLFormModel) parent.model).getAttributes().remove(itemName);
		}
	}
}
