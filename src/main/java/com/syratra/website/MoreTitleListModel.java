/*
 * Supplies a table of released titles from one column, found by the columnpath attribute, to a
 * table-rendering component. init loads the column's released contents in reverse order, registers
 * the template's titlestyle elements as the column's title styles, and checks the edit right.
 * modifyCellValue then fills each cell: column 0 gets the title link and, for editors, columns 1
 * and 2 get the modify and delete links. setComponent must be called before init, which reads the
 * component's element; updatePageElement adds the column id to the more link.
 */
package com.syratra.website;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MoreTitleListModel implements HTMLTableModel,Comparator {

	private boolean hasRight = false;

	protected HTMLBasicComponent component = null;	
	
	private Column column = null;
	
	/**
	 * Maximum number of rows shown, from the rows attribute.
	 */
	private int rows;

	/**
	 * Length at which titles are cut, from the titlesize attribute.
	 */
	private int titleSize;

	private LinkedList contents = new LinkedList();
			
	public void init(HttpServletRequest request) throws Exception {
		User user = (User) request.getSession().getAttribute("loginUser");
		Element element = this.component.getElement();
		// rows and titlesize must be integer attributes; a missing one yields an empty string,
		// which parseInt rejects.
		this.rows = Integer.parseInt(element.getAttribute("rows"));
		this.titleSize = Integer.parseInt(element.getAttribute("titlesize"));
		String columnPath = element.getAttribute("columnpath");
		// Yields null when no column matches, so columnpath must name an existing column.
		this.column = this.getColumnByPath(columnPath);
		this.contents.addAll(this.column.getRelease());	
		Collections.reverse(this.contents);
		this.column.setTitleStyles(addStyle(this.component.getElement()));
		// The titlestyles block is detached once its styles are captured; it must exist, or
		// item(0) gives null.
		Node temp = this.component.getElement().getElementsByTagName("titlestyles").item(0);
		temp.getParentNode().removeChild(temp);
		this.hasRight = ResourceTool.hasRight(user, this.column,
				new RightType("编辑"));
	}
	
	/**
	 * Maps each titlestyle's name attribute to a BasicStyle built from that element; for a
	 * repeated name, the last one is kept.
	 */
	public Hashtable addStyle(Element e) throws Exception {
		Hashtable result = new Hashtable();
		NodeList list = e.getElementsByTagName("titlestyle");
		for (int i = 0; i < list.getLength(); i++) {
			Element ee = (Element) list.item(i);
			String name = ee.getAttribute("name");
			BasicStyle style = new BasicStyle(ee);
			style.setName(name);
			result.put(name, style);
		}
		return result;
	}
	
	/**
	 * Scans all Column entities and returns the last one whose path equals the argument, or null
	 * if none does.
	 */
	public Column getColumnByPath(String path) throws Exception {
		Column result = null;
		LinkedList list = EntityManager.getInstance().getObjects(
				"com.syratra.website.Column");
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			BasicResource item = (BasicResource) iter.next();
			if (item.getPath().equals(path)) {
				result = (Column) item;
			}
		}
		return result;
	}

	public int getColumnCount() {
		// Editors get three columns in getType's order (link, modify, delete); others get only the
		// link column.
		if (this.hasRight) {
			return 3;
		} else {
			return 1;
		}
	}

	public String getColumnName(int index) {
	    return "\ue5e5";
	}

	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	public int getRowCount() {
		// Shows at most rows entries, e.g. rows 10 with 4 contents gives 4.
		if (this.contents.size() < this.rows) {
			return this.contents.size();
		}
		return this.rows;
	}

	public String getType(int col) {
		String[] types = { "link", "modify","delete" };
		return types[col];
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		if(row<this.contents.size()) {
			Content cont = (Content)this.contents.get(row);
			try {
				if (col == 0) {
					// The style named by the title's style name supplies the template element. Its
					// releasetime child is filled in place, and the element is then cloned into
					// the cell.
					Element styleElement = ((BasicStyle)this.column.getTitleStyles().get(cont.getTitle().getStyleName())).getSelfElement();
					styleElement = getTitleElement(styleElement,cont);
					td.appendChild(styleElement.cloneNode(true));
					LinkedList links = ExtendElement.findElements(td, "type",
							"link");
					if (links.size() != 0) {
						Element link = (Element) links.get(0);
						String value = link.getAttribute("onclick");

						// Every id= and templatename= in the link gets the content id and its
						// templatenames attribute appended.
						value = value.replaceAll("id=", "id=" + cont.getID());
						value = value.replaceAll("templatename=", "templatename="
								+ (String) cont.getAttributes().get("templatenames"));
							link.setAttribute("onclick", value);
					}	
					String titleContent = cont.getTitle().getTitleContent();
					// Numbered styles prefix the 1-based row number, e.g. row 0 gives 1. before
					// the title.
					titleContent = this.getCount(styleElement,row) + titleContent;
					// Titles of titleSize characters or more are cut to titleSize - 3 characters
					// plus ..., e.g. with titlesize 10, a 12-character title shows 7 characters
					// and ....
					if (titleContent.length() >= this.titleSize) {
						String titleString = titleContent.substring(0,
								this.titleSize - 3)
								+ "...";
						ExtendElement.replaceElementContext(td,
								doc.createTextNode(titleString));
					} else {
						ExtendElement.replaceElementContext(td,
								doc.createTextNode(titleContent));
					}
				} else if (col == 1) {
					// Editors get the content id in the modify link; for everyone else the link is
					// removed from the cell.
					if (this.hasRight) {
						Element e = (Element) ExtendElement
								.findElements(td, "type", "link").get(0);
						String str = e.getAttribute("onclick");
						str = str.replaceAll("id=", "id=" + cont.getID());
						e.setAttribute("onclick", str);
					} else {
						Element e = (Element) ExtendElement
								.findElements(td, "type", "link").get(0);
						e.getParentNode().removeChild(e);
					}

				} else if (col == 2) {
					// The delete column follows the same rule as the modify column.
					if (this.hasRight) {
						Element e = (Element) ExtendElement
								.findElements(td, "type", "link").get(0);
						String str = e.getAttribute("onclick");
						str = str.replaceAll("id=", "id=" + cont.getID());
						e.setAttribute("onclick", str);
					} else {
						Element e = (Element) ExtendElement
								.findElements(td, "type", "link").get(0);
						e.getParentNode().removeChild(e);
					}
				}
			}catch (Exception e) {
				// A failure in one cell is printed, so the remaining cells still render.
				e.printStackTrace();
			}
		}
	}
	
	
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
		
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
	}

	public void setCondition(String condition) {
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		LinkedList ls = ExtendElement.findElements(c.getElement(),"type", "more");
		if(ls.size()>0){
			Element more = (Element) ls.get(0);
			String linkValue = more.getAttribute("onclick");
			// Every columnid= in the more link gets the column's id appended.
			linkValue = linkValue.replaceAll("columnid=", "columnid=" + this.column.getID());
			more.setAttribute("onclick", linkValue);
		}
	}
	
	/**
	 * Orders entities by numeric id, highest first; both ids must parse as integers.
	 */
	public int compare(Object s, Object d) {
		String sid = ((Entity) s).getID();
		String did = ((Entity) d).getID();
		if (Integer.parseInt(sid) > Integer.parseInt(did)) {
			return -1;
		} else if (Integer.parseInt(sid) == Integer.parseInt(did)) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * Fills the first releasetime element inside the style element with the content's releasetime
	 * and returns that same element, changed in place.
	 */
	private Element getTitleElement(Element e,Content c){
		NodeList nl = e.getElementsByTagName("releasetime");
		if(nl.getLength()>0){
			Element time = (Element)nl.item(0);
			ExtendElement.replaceElementContext(time, 
					component.getPage().getDocument().createTextNode((String)c.getAttributes().get("releasetime")));
		}
		return e;
	}
	
	private String getCount(Element styleElement,int row){
		if(styleElement.hasAttribute("number")&&styleElement.getAttribute("number").equals("number")){
			return this.getNumber(row);
		}
		return "";
	}
	
	/**
	 * Turns a 0-based row into a 1-based label, e.g. 2 gives 3.
	 */
	private String getNumber(int row){
		row ++;
		String result = Integer.toString(row);
		result=result+".";
		return result;
	}
}
