/*
 * Renders the released contents of one column as a single-cell gallery of clickable pictures, with
 * modify and delete controls for users holding the "编辑" right. init resolves the column from the
 * component's "columnpath" attribute, or else from the "point" request parameter. It copies the
 * column's released contents in reversed order and records the right. modifyCellValue fills the
 * one cell by cloning template elements per content, and updatePageElement fills in or removes the
 * add control. Both read column, contents and hasRight, so init must run first.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewsOfPictureTableModel implements HTMLTableModel {

	/**
	 * Decides whether per-picture modify and delete controls and the add control are kept.
	 */
	private boolean hasRight = false;
	protected HTMLBasicComponent component = null;
	/**
	 * Filled by init with the column's released contents, in reverse of getRelease order.
	 */
	private LinkedList contents = new LinkedList();
	private Column column = null;
	
	public int getColumnCount() {
		return 1;
	}
	
	public void init(HttpServletRequest request)throws Exception{
		User user = (User)request.getSession().getAttribute("loginUser");
		
		Element element = component.getElement();
		String columnPath = element.getAttribute("columnpath");
		
		// The configured path wins; the request parameter is consulted only when no column has
		// that path.
		column = getColumnByPath(columnPath);
		
		if(column == null){
			column =(Column)EntityManager.getInstance().getObject(request.getParameter("point"));
		}
		if(column == null){
			// Neither lookup found a column, so the page cannot render; the message carries the
			// configured path.
			throw new Exception("栏目名出错 : " + columnPath);
		}
		
		contents.addAll(column.getRelease());
		
		Collections.reverse(contents);
		hasRight = ResourceTool.hasRight(user,column,new RightType("编辑"));
	}

	public String getColumnName(int index) {
		return "";
	}

	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	public String getType(int col) {
		if(col == 0){
			return "image";
		}
		
		return null;
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try{
			// With one row and one column, only cell (0,0) is filled; any other cell is removed
			// from its row.
			if(col == 0 && row == 0){
				// pictures is the container; picture, modify and delete are prototypes cloned per
				// content and removed afterwards. A missing one throws into the catch.
				Element pictures =
					(Element)ExtendElement.findElements(td,"type","pictures").get(0);
				Element picture =
					(Element)ExtendElement.findElements(pictures,"type","picture").get(0);
				
				Element modify =
					(Element)ExtendElement.findElements(pictures,"type","modify").get(0);
				
				Element delete =
					(Element)ExtendElement.findElements(pictures,"type","delete").get(0);
				
				String imageaddr = "";
				for(int i = 0;i < contents.size();i++){
					Content cont = (Content)contents.get(i);
					
					if(cont.getAttributes().get("imageaddr") != null &&
							!cont.getAttributes().get("imageaddr").equals("")){
						imageaddr = (String)cont.getAttributes().get("imageaddr");
						
						// Only the first address of a comma list is shown, e.g. "a.jpg,b.jpg"
						// becomes "a.jpg"; a leading comma leaves the value as it is.
						if(imageaddr.indexOf(",") > 0){
							imageaddr = imageaddr.substring(0,imageaddr.indexOf(","));
						}
						
						Element clone = (Element)picture.cloneNode(true);
						
						// The script is read from the unfilled prototype, so each clone gets its
						// own ID and template name.
						String s = picture.getAttribute("onclick");
						s = s.replaceAll("id=",new StringBuilder().append("id=").append(cont.getID()).toString());
						s = s.replaceAll("templatename=",
								new StringBuilder().append("templatename=").append((String)cont.getAttributes().get("templatenames")).toString());
						clone.setAttribute("onclick",s);
						
						Element temp = (Element)ExtendElement.findElements(clone,"type","image").get(0);
						temp.setAttribute("src",imageaddr);
						pictures.appendChild(clone);
						
						if(hasRight){
							clone = (Element)modify.cloneNode(true);
							s = clone.getAttribute("onclick");
							s = s.replaceAll("id=",new StringBuilder().append("id=").append(cont.getID()).toString());
							
							clone.setAttribute("onclick",s);
							pictures.appendChild(clone);
							
							clone = (Element)delete.cloneNode(true);
							s = clone.getAttribute("onclick");
							s = s.replaceAll("id=",new StringBuilder().append("id=").append(cont.getID()).toString());
							clone.setAttribute("onclick",s);
							pictures.appendChild(clone);
						}
					}
				}
				
				// Prototypes go once cloning is done, so only filled copies remain; contents
				// without imageaddr add nothing.
				picture.getParentNode().removeChild(picture);
				modify.getParentNode().removeChild(modify);
				delete.getParentNode().removeChild(delete);
			}else{
				td.getParentNode().removeChild(td);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public int getRowCount() {
		return 1;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
	}

	public void updatePageElement(HTMLBasicComponent c)throws Exception{
		Element e = (Element)ExtendElement.findElements(component.getElement(),"type","add").get(0);
		String click = e.getAttribute("onclick");
		// The column ID is inserted after "columnid=" in the add control's script; the control is
		// then removed if the user lacks the edit right.
		click = click.replaceAll("columnid=",new StringBuilder().append("columnid=").append(column.getID()).toString());
		e.setAttribute("onclick",click);
		
		if(!hasRight){
			e.getParentNode().removeChild(e);
		}
	}
	
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void setCondition(String condition) {
		
	}
	
	/**
	 * Scans every column and returns the last one whose path equals the argument, or null when
	 * none match.
	 */
	public Column getColumnByPath(String path)throws Exception{
		Column result = null;
		
		LinkedList list = EntityManager.getInstance().getObjects("com.syratra.website.Column");
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			BasicResource item = (BasicResource)iter.next();
			if(item.getPath().equals(path)){
				result = (Column)item;
			}
		}
		
		return result;
	}
}
