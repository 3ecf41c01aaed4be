/*
 * Feeds an HTML table component with the answer options of one poll column for display and
 * editing. init must follow setComponent: it reads "columnpath" and an optional "maxnumber" from
 * the component's element and snapshots the column's items. It also rewrites the button scripts
 * with the column id and a per-component result name, and checks the session user's edit right to
 * fix how many table columns appear. The renderer then asks for row and column counts and calls
 * modifyCellValue for each cell.
 */
package com.syratra.website.investigate;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;
import com.syratra.website.Column;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class InvestigateItemListModel implements HTMLTableModel {

	protected HTMLBasicComponent component = null;

	protected Column column = null;
	
	/**
	 * When set, modify and delete columns appear beside the content column.
	 */
	private boolean hasRight = false ;
	
	protected Collection investigate = new LinkedList();
	
	/**
	 * Item limit past which the add button is hidden; a non-empty maxnumber attribute overrides
	 * it.
	 */
	private int maxNumber  = 1000 ;

	public InvestigateItemListModel() {
		super();
	}

	public void init(HttpServletRequest request) throws Exception {
		Element element = this.component.getElement();
		if (element.getAttribute("maxnumber") != null
				&& !element.getAttribute("maxnumber").equals("")) {
			this.maxNumber = Integer.parseInt(element.getAttribute("maxnumber")) ;
		}
		String columnPath = element.getAttribute("columnpath");
		column = getColumnByPath(columnPath);
		if (column == null) {
			throw new Exception("栏目名出错 : " + columnPath);
		}
		// Copy taken once, so getRowCount and row indexes stay fixed for this render.
		investigate.addAll(column.getInvestigate());
		
		// The add, submit and view buttons and the result element must all exist in the template,
		// as get(0) needs a match.
		Element e = (Element)ExtendElement.findElements(component.getElement(), "buttontype", "add").get(0) ;
		String value = e.getAttribute("onClick");
		// Appends the id after the empty parameter, e.g. "?columnid=" becomes "?columnid=42" for
		// column 42.
		value = value.replaceAll("columnid=", "columnid=" + column.getID());
		e.setAttribute("onClick", value);
		
		Element submitElement = (Element)ExtendElement.findElements(component.getElement(), "buttontype", "submit").get(0) ;
		
		Element viewElement = (Element)ExtendElement.findElements(component.getElement(), "buttontype", "view").get(0) ;
		String viewValue = viewElement.getAttribute("onClick");
		viewValue = viewValue.replaceAll("columnid=", "columnid=" + column.getID());
		viewElement.setAttribute("onClick", viewValue);
				
		String submitValue = submitElement.getAttribute("onClick");
		submitValue = submitValue.replaceAll("columnid=", "columnid=" + column.getID());
		// A suffix such as "result_poll1" keeps the result fields of two polls on one page apart.
		submitValue = submitValue.replaceAll("result", "result_" + component.getName());
		submitElement.setAttribute("onClick", submitValue);
		
		Element resultElement = (Element)ExtendElement.findElements(component.getElement(), "name", "result").get(0) ;
		String resultValue = resultElement.getAttribute("name") ;
		resultValue = resultValue.replaceAll("result", "result_" + component.getName());
		resultElement.setAttribute("name", resultValue);
		resultElement.setAttribute("id", resultValue);
	
		User user = (User) request.getSession().getAttribute("loginUser");
		hasRight = ResourceTool.hasRight(user, this.column, new RightType(
				"编辑"));
		
		// hide the add button without edit right or once the item limit is reached
		if(!hasRight ||  investigate.size()>=maxNumber){
			e.getParentNode().removeChild(e) ;
		}
		
	}

	/**
	 * Scans every column; null when none matches, and the last match if several share the path.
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

	/**
	 * Content, modify and delete for editors, content only otherwise, in the same order as
	 * getType.
	 */
	public int getColumnCount() {
		if(hasRight){
		    return 3 ;
		}else{
			return 1 ;
		}
	}

	public String getColumnEname(int index) {
		return "";
	}

	public String getColumnName(int index) {
		if (index == 0) {
			return (String) column.getAttributes().get("description");
		} else {
			return "";
		}
	}

	public Object getDatas() {
		
		return null;
	}

	public int getRowCount() {
		return investigate.size();
	}

	public String getType(int col) {
		String[] types = {"td","modify","delete"} ;
		return types[col];
	}

	public void modifyCellValue(Element td, Document doc, int row,
			int col) {

		// The local shadows the field; rows index the snapshot taken in init.
		InvestigateItem investigate = (InvestigateItem)((LinkedList)this.investigate).get(row) ;
		
		try {
			if(col == 0){
				
				String content = investigate.getContent() ;
				ExtendElement.replaceElementContext(td, doc.createTextNode(content));
				Element e = (Element)ExtendElement.findElements(td, "type" , "radio").get(0) ;
				// The radio's value becomes the item id, which the submit sends as the chosen
				// result.
				e.setAttribute("value", investigate.getID()) ;
				String onclick = e.getAttribute("onClick") ;
				onclick = onclick.replaceAll("result", "result_" + component.getName());
				e.setAttribute("onClick", onclick) ;
				
			}else if(col ==1 ){
				
				Element e = (Element)ExtendElement.findElements(td, "type" , "link").get(0) ;
				String str = e.getAttribute("onClick") ;
				// Puts the item id into the link's script so edit or delete acts on this row.
				str = str.replaceAll("id=", "id="+investigate.getID()) ;
				e.setAttribute("onClick", str) ;
				
			}else if(col == 2){
				Element e = (Element)ExtendElement.findElements(td, "type" , "link").get(0) ;
				String str = e.getAttribute("onClick") ;
				str = str.replaceAll("id=", "id="+investigate.getID()) ;
				e.setAttribute("onClick", str) ;
			}
 		} catch (Exception e) {
			// Failures are only logged and the cell keeps its template content.
			e.printStackTrace();
		}
	}

	public void setCondition(String condition) {
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		//do nothings
	}

	public void updatePageElement(HTMLBasicComponent component)throws Exception {
		
	}

}
