/*
 * Displays the picture gallery of one content item and, for users with the edit right, wires up
 * the upload, modify, delete and title buttons. init resolves the item, the maxnumber limit, the
 * prictureroom template and the picture field name. service stores the item's address list and the
 * action parameter, which updateElement then uses. For each address, a deep clone of prictureroom
 * gets its src, a title from t_picturetitle and its button links filled, and is appended to
 * picgroup; the template itself is then removed.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.user.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class HTMLPictureComponent extends HTMLBasicComponent {
	private boolean hasRight = false;

	private String id = "";

	private String itemName = "";

	private Content content = null;

	/**
	 * Picture limit at which the upload area is removed; defaults to 1000 unless the maxnumber
	 * attribute gives another value.
	 */
	private int maxNumber = 1000;

	/**
	 * Picture addresses read from the content attribute named by itemName; stays empty until
	 * service fills it.
	 */
	LinkedList addresses = new LinkedList();

	Element prictureroom = null;

	String action;

	public HTMLPictureComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		this.id = request.getParameter("id");
		this.content = (Content) EntityManager.getInstance().getObject(this.id);
		if (this.content == null) {
			HTMLBasicComponent basic = this.getComponentByID(request, this.id);
			this.content = (Content) basic.getModel();
		}
		if (element.getAttribute("maxnumber") != null
				&& !element.getAttribute("maxnumber").equals("")) {
			this.maxNumber = Integer.parseInt(element.getAttribute("maxnumber"));
		}
		prictureroom = (Element) (ExtendElement.findElements(this.element,
				"prictureroom", "prictureroom").get(0));
		User u = (User) request.getSession().getAttribute("loginUser");
		// The edit right is checked on the content's column for the logged-in user. It decides
		// whether the upload area and the per-picture buttons are kept.
		this.hasRight = LicensePolicyTool.hasRight(u, this.content.getColumn(),
				"编辑新闻");
		this.setItemName();
	}

	protected void updateElement() throws Exception {
		// An action of return leaves the template unrendered.
		if (this.action != null && this.action.equals("return")) {
			return;
		}
		this.setButtonAction();
		this.setPictrue();
		LinkedList list = ExtendElement.findElements(this.element, "withright",
				"withright");
		if (list.size() > 0) {
			Element e = (Element) list.get(0);
			// The first withright element is removed when the user lacks the right or the limit is
			// reached, e.g. maxnumber 3 with three addresses.
			if (!this.hasRight || this.addresses.size() >= this.maxNumber) {
				e.getParentNode().removeChild(e);

			}
		}

	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		// Only id is refreshed here; the content object resolved in init is kept.
		if (request.getParameter("id") != null) {
			this.id = request.getParameter("id");
		}
		// The content stores all addresses in one string under the itemName attribute, which is
		// turned into the list.
		String s = (String) this.content.getAttributes().get(this.itemName);
		this.addresses = Tools.stringToLinkedList(s);
		this.action = request.getParameter("action");
	}

	public void setItemName() {
		Element e = (Element) (ExtendElement.findElements(this.element,
				"picture", "picture").get(0));
		this.itemName = e.getAttribute("name");
	}

	public void setButtonAction() {
		Iterator iter = ExtendElement.findElements(this.element, "pictureLoad",
				"pictureLoad").iterator();
		// Only the first pictureLoad element is wired; without one, rendering fails with a
		// RuntimeException.
		if (iter.hasNext()) {
			Element e = (Element) iter.next();
			String s = e.getAttribute("onclick");
			s = s.replaceAll("id=", "id=" + encodeParam(this.id));
			s = s.replaceAll("itemName=", "itemName=" + this.itemName);
			e.setAttribute("onclick", s);
		} else {
			throw new RuntimeException(
					"缺少上传图片按钮:格式为pictureLoad='pictureLoad'");
		}
	}

	public void setPictrue() throws Exception {
		String tempStr = "";
		Element prigroup = (Element) ExtendElement.findElements(this.element,
				"picgroup", "picgroup").get(0);
		if (this.addresses.size() > 0) {
			for (int i = 0; i < addresses.size(); i++) {

				tempStr = (String) addresses.get(i);
				// Each picture renders from its own deep copy, so edits to one copy reach neither
				// the template nor the other pictures.
				Element prictureclone = (Element) this.prictureroom.cloneNode(true);
				Element tempElement = (Element) ExtendElement.findElements(
						prictureclone, "picture", "picture").get(0);
				tempElement.setAttribute("src", tempStr);

				//图片标题
				final String sql = "select id,name from t_picturetitle where processid='"
						+ tempStr.replace("'", "''") + "'";
				// Titles are keyed on the picture address, with single quotes doubled so the
				// address stays inside the SQL string literal.
				String[][] result = DBTools.executeQueryWithTableHead(sql);
				String title = "";
				String titleID = "";
				// Row 0 is the header. When several rows match, the last one wins; with none,
				// title and titleID stay empty.
				for (int j = 1; j < result.length; j++) {
					titleID = result[j][0];
					title = result[j][1];
				}
				tempElement.setAttribute("title", title);
				
				if (this.hasRight) {
					tempElement = (Element) (ExtendElement.findElements(
							prictureclone, "picmodify", "picmodify").get(0));
					String onclick = tempElement.getAttribute("onclick");
					// Each button's onclick gets the encoded item id, the field name and the
					// picture address, quoted so $ and backslash stay literal.
					onclick = onclick.replaceAll("id=", "id=" + encodeParam(this.id));
					onclick = onclick.replaceAll("itemName=", "itemName="
							+ this.itemName);
					onclick = onclick.replaceAll("oldpicture=", "oldpicture="
							+ Matcher.quoteReplacement(tempStr));
					tempElement.setAttribute("onclick", onclick);
					tempElement = (Element) (ExtendElement.findElements(
							prictureclone, "picdelete", "picdelete").get(0));
					onclick = tempElement.getAttribute("onclick");
					onclick = onclick.replaceAll("id=", "id=" + encodeParam(this.id));
					onclick = onclick.replaceAll("itemName=", "itemName="
							+ this.itemName);
					onclick = onclick.replaceAll("oldpicture=", "oldpicture="
							+ Matcher.quoteReplacement(tempStr));
					tempElement.setAttribute("onclick", onclick);
					
					//图片标题
					tempElement = (Element)(ExtendElement.findElements(prictureclone, "addtitle","addtitle").get(0));
					onclick = tempElement.getAttribute("onclick");
					// With no title, the add-title link gets the picture address after parentid=.
					// With a title, parentid= is rewritten to id= plus the title's id, e.g. id=7.
					if(title==null||title.equals("")){
						onclick = onclick.replaceAll("parentid=", "parentid=" + Matcher.quoteReplacement(tempStr));
					}else{
						onclick = onclick.replaceAll("parentid=", "id=" + titleID);
					}
					tempElement.setAttribute("onclick",onclick);
				} else {
					// Without the right, the modify, delete and add-title buttons are removed from
					// this copy. Each must exist in the template, or get(0) throws.
					tempElement = (Element) (ExtendElement.findElements(
							prictureclone, "picmodify", "picmodify").get(0));
					tempElement.getParentNode().removeChild(tempElement);
					tempElement = (Element) (ExtendElement.findElements(
							prictureclone, "picdelete", "picdelete").get(0));
					tempElement.getParentNode().removeChild(tempElement);
					//图片标题
					tempElement = (Element)(ExtendElement.findElements(prictureclone, "addtitle","addtitle").get(0));
					tempElement.getParentNode().removeChild(tempElement);
				}
				prigroup.appendChild(prictureclone);
			}
			// The original template is removed so only the filled copies remain.
			this.prictureroom.getParentNode().removeChild(this.prictureroom);
		} else {
			// With no pictures, the template stays on the page but its modify, delete and
			// add-title buttons are removed, whatever the user's rights.
			Element tempElement = (Element) (ExtendElement.findElements(
					this.prictureroom, "picmodify", "picmodify").get(0));
			tempElement.getParentNode().removeChild(tempElement);
			tempElement = (Element) (ExtendElement.findElements(
					this.prictureroom, "picdelete", "picdelete").get(0));
			tempElement.getParentNode().removeChild(tempElement);
			
			//图片标题
			tempElement = (Element)(ExtendElement.findElements(prictureroom, "addtitle","addtitle").get(0));
			tempElement.getParentNode().removeChild(tempElement);
		}
	}

	/**
	 * UTF-8 URL encoding followed by quoting, so the value can be used as a replaceAll
	 * replacement.
	 */
	private static String encodeParam(String value) {
		try {
			return Matcher.quoteReplacement(URLEncoder.encode(
					String.valueOf(value), "UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}


}
