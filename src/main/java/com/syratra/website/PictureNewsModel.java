/*
 * Shows pictures stored in table t_prcturenews for one column as a single-cell gallery, adding
 * modify and delete controls when the user holds the "编辑" right on that column. init finds the
 * column by the component's "columnpath" attribute and records the right. service loads the rows
 * whose processid equals the column ID into datas, and modifyCellValue clones template elements
 * per row. Calls must follow that order, since service reads res and modifyCellValue reads datas.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLDBTableModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PictureNewsModel extends HTMLDBTableModel{

	private boolean hasRight = false;
	/**
	 * The column matched in init; if no path matches it stays null, and service and
	 * updatePageElement then throw on res.getID().
	 */
	private Resource res = null;
	
	public int getColumnCount() {
		return 1;
	}

	public void init(HttpServletRequest request)throws Exception{
		User user = (User)request.getSession().getAttribute("loginUser");
		super.init(request);
		String path = component.getElement().getAttribute("columnpath");
				
		LinkedList list = EntityManager.getInstance().getObjects("com.syratra.website.Column");
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			BasicResource item = (BasicResource)iter.next();
			if(item.getPath().equals(path)){
				res = item;
				hasRight = ResourceTool.hasRight(user,res,new RightType("编辑"));
				// Stops at the first column with a matching path, unlike a scan that keeps the
				// last.
				break;
			}
		}
		
		// The inherited tableName is also inserted into each delete control's script.
		tableName = "t_prcturenews";
	}
	
	public String getColumnName(int index) {
		return "";
	}

	public String getType(int col) {
		if(col == 0){
			return "image";
		}
		
		return null;
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try{
			if(col == 0 && row == 0){
				Element pictures =
					(Element)ExtendElement.findElements(td,"type","pictures").get(0);
				Element picture =
					(Element)ExtendElement.findElements(pictures,"type","picture").get(0);
				
				Element modify =
					(Element)ExtendElement.findElements(pictures,"type","modify").get(0);
				
				Element delete =
					(Element)ExtendElement.findElements(pictures,"type","delete").get(0);
				// datas holds the header row at index 0 and data rows after it, hence the loop
				// from 1; index is the position of imageaddr in the header.
				int index  = DBTools.indexOf(datas[0],"imageaddr");
				
				for(int i = 1;i < datas.length;i++){
					if(datas[i][index] != null && !datas[i][index].equals("")){
						Element clone = (Element)picture.cloneNode(true);
						
						String s = picture.getAttribute("onclick");
						s = s.replaceAll("id=",
								new StringBuilder().append("id=").append(datas[i][0]).toString());
						clone.setAttribute("onclick",s);
						
						Element temp = (Element)ExtendElement.findElements(clone,"type","image").get(0);
						temp.setAttribute("src",datas[i][index]);
						pictures.appendChild(clone);  
						
						// Without the edit right only the picture is added, with no modify or
						// delete control.
						if(hasRight){
							clone = (Element)modify.cloneNode(true);
							s = clone.getAttribute("onclick");
							s = s.replaceAll("id=",new StringBuilder().append("id=").append(datas[i][0]).toString());
							
							clone.setAttribute("onclick",s);
							pictures.appendChild(clone);
							
							clone = (Element)delete.cloneNode(true);
							s = clone.getAttribute("onclick");
							s = s.replaceAll("id=",new StringBuilder().append("id=").append(datas[i][0]).toString());
							s = s.replaceAll("tablename=",
									new StringBuilder().append("tablename=").append(tableName).toString());
							
							clone.setAttribute("onclick",s);
							pictures.appendChild(clone);
						}
						
						// A line break separates each picture and its controls from the next.
						pictures.appendChild(doc.createElement("br"));
					}
				}
				// Prototypes are removed after cloning so only filled copies remain; rows with an
				// empty imageaddr add nothing.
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
		// Selects every row linked to the column through processid, keeping the header row so
		// modifyCellValue can find imageaddr.
		String sql = new StringBuilder().append("select * from t_prcturenews where processid=")
			.append(res.getID()).toString();
		datas = DBTools.executeQueryWithTableHead(sql);
	}

	public void updatePageElement(HTMLBasicComponent c)throws Exception{
		super.updatePageElement(c);
		
		Element e = (Element)ExtendElement.findElements(component.getElement(),"type","add").get(0);
		String click = e.getAttribute("onclick");
		// The column ID is inserted after "parentid=" in the add control's script; the control is
		// removed when the user lacks the edit right.
		click = click.replaceAll("parentid=",new StringBuilder().append("parentid=").append(res.getID()).toString());
		e.setAttribute("onclick",click);
		
		if(!hasRight){
			e.getParentNode().removeChild(e);
		}
	}
}
