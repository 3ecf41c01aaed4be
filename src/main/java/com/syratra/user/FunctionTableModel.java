/*
 * Lists the direct children of the function picked in a tree, one row per child, with a name
 * column and two action columns. service sets the rows from the point request parameter.
 * modifyCellValue then writes the name into column 0 and puts the child's id into the onclick
 * handler of the link in the other columns.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 功能管理,列出所选功能的子功能.这个是功能管理的表格
 *
 */
public class FunctionTableModel implements HTMLTableModel{
	/**
	 * service replaces this list only when point names an existing function; otherwise the
	 * previous rows remain.
	 */
	private LinkedList functions = new LinkedList();
	
	public void init(HttpServletRequest request) throws Exception {
	
	}

	public int getColumnCount() {
		return 3;
	}
	
	public void setCondition(String condition){
		
	}

	public String getColumnName(int index) {
		if(index == 0){
			return "功能名称";
		}else if(index == 1){
			return "****";
		}else if(index == 2){
			return "****";
		}
		return "";
	
		
	}

	/**得到表的列的英文名称**/
	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	public int getRowCount() {
		return functions.size();
	}


	//得到点击树后得到的结点的子功能
	public void service(HttpServletRequest request,HttpServletResponse response){
		String functionId = request.getParameter("point");
		if(functionId != null){
			Function function = (Function)EntityManager.getInstance().getObject(functionId);
			if(function != null)
				functions = Tools.iteratorToList(function.getChildren());
		}
	}
	
	public String getType(int col){
		// Column kinds by index: td for the name, then modify and delete; a col outside 0 to 2
		// throws ArrayIndexOutOfBoundsException.
		String[] types = {"td","modify","delete"};
		return types[col];
	}

	public void modifyCellValue(Element td,Document doc,int row,int col){
		Function function = (Function)functions.get(row);
		if (col == 0){
			ExtendElement.replaceElementContext(td,doc.createTextNode((String)function.getAttributes().get("name")));
		}else if(col >= 1){
			// Takes the first element under td marked type=link and inserts the id after each
			// "id=" in its onclick, so edit.jsp?id= becomes edit.jsp?id=42 for a function with id
			// 42.
			Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
			String str = e.getAttribute("onclick");
			str = str.replaceAll("id=","id="+function.getID());
			e.setAttribute("onclick",str);
		}
	}


	public void setComponent(HTMLBasicComponent component) {
		
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		
	}
	
	

	

}
