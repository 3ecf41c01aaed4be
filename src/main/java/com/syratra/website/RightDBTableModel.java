/*
 * Lists message rows for one site column. Each row has a title cell with the reply count, a time
 * cell, and link cells whose onclick attributes get the row id filled in. init finds the column
 * resource whose path matches the element's columnpath attribute and checks the logged-in user's
 * edit right on it. That flag decides whether the delete and modify columns and the add button
 * appear. modifyCellValue reads datas, where row 0 is the header and model row r sits at datas[r +
 * 1].
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLDBTableMaintenanceModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RightDBTableModel extends HTMLDBTableMaintenanceModel {
	
	private boolean hasRight = false; //登录用户对于当前列的操作权限

	private Resource res = null; //列资源对象 

	//表格标题单元格的字符最大容量
	private int titleSize;
	
	public RightDBTableModel() {
	}

	public void init(HttpServletRequest request) throws Exception {

		super.init(request);

		Element element = component.getElement();
		// Read from the titlesize attribute; a missing or non-numeric value makes parseInt throw
		// and stops init.
		this.titleSize = Integer.parseInt(element.getAttribute("titlesize"));

		User user = (User)request.getSession().getAttribute("loginUser");
		String path = component.getElement().getAttribute("columnpath");

		LinkedList list = EntityManager.getInstance().getObjects("com.syratra.website.Column");
		Iterator iter = list.iterator();
		// Stops at the first column whose path matches; with no match res stays null and hasRight
		// stays false.
		while (iter.hasNext()) {
			BasicResource item = (BasicResource)iter.next();
			if (item.getPath().equals(path)) {
				res = item;
				hasRight = ResourceTool.hasRight(user, res, new RightType("编辑"));
				return;
			}
		}
	}

	public String getType(int col) {

		// Columns 0 to 4 map to detail, td, replay, delete and modify. Without the edit right
		// getColumnCount returns 3, so only the first three render.
		if (col == 0)
			return "detail";

		else if (col == 1)
			return "td";
		else if (col == 2)
			return "replay";

		else if (col == 3)
			return "delete";

		else if (col == 4)
			return "modify";
		else
			return "td";
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {

		try {

			int IDindex = 0;
			int titleIndex = 0;
			int lTime = 0;

			// Finds the id, name and ltime columns by header name, ignoring case. The last
			// matching header wins, and an absent one keeps index 0.
			for (int i = 0; i < datas[0].length; i++) {
				if (datas[0][i].toLowerCase().equals("id"))
					IDindex = i;
				if (datas[0][i].toLowerCase().equals("name"))
					titleIndex = i;
				if (datas[0][i].toLowerCase().equals("ltime"))
					lTime = i;
			}

			if (col == 0) {
				String title = datas[row + 1][titleIndex];
				String preSql = "select * from liuyanreplays where parentid='" + datas[row + 1][IDindex] + "'";
				String[][] result = DBTools.executeQueryWithTableHead(preSql);
				// The result length minus its header row is the number of replies.
				String replay = Integer.toString(result.length - 1);
				// A title of titleSize or more characters is cut to titleSize - 3 characters plus
				// "...". With titleSize 10, a 12-character title becomes 7 characters and "...",
				// 10 in all.
				if(title.length()>=titleSize)
					title= title.substring(0,titleSize-3)+"...";
				ExtendElement.replaceElementContext(td, doc.createTextNode(title + "(回复:" + replay + ")"));
				Element e = (Element)ExtendElement.findElements(td, "type", "link").get(0);
				String str = e.getAttribute("onclick");
				str = str.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
				str = str.replaceAll("templatename=", "templatename=" + form);
				e.setAttribute("onclick", str);
			}

			else if (col == 1) {
				// An ltime index of 0 counts as no ltime column; a missing or empty time also
				// shows the fixed placeholder character.
				if (lTime != 0) {
					String time = datas[row + 1][lTime];
					if (time != null && !time.equals("")) {
						ExtendElement.replaceElementContext(td, doc.createTextNode(time));
					} else {
						ExtendElement.replaceElementContext(td, doc.createTextNode("\ue5e5"));
					}
				} else {
					ExtendElement.replaceElementContext(td, doc.createTextNode("\ue5e5"));
				}
			}

			else if (col == 2) {

				Element e = (Element)ExtendElement.findElements(td, "type", "link").get(0);
				String str = e.getAttribute("onclick");
				str = str.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
				str = str.replaceAll("tablename=", "tablename=" + tableName);
				e.setAttribute("onclick", str);
			}

			else if (col == 3) {
				Element e = (Element)ExtendElement.findElements(td, "type", "link").get(0);
				String str = e.getAttribute("onclick");
				str = str.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
				str = str.replaceAll("tablename=", "tablename=" + tableName);
				e.setAttribute("onclick", str);
			}

			else if (col == 4) {
				Element e = (Element)ExtendElement.findElements(td, "type", "link").get(0);
				String str = e.getAttribute("onclick");
				str = str.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
				str = str.replaceAll("templatename=", "templatename=" + form);
				e.setAttribute("onclick", str);
			}
		} catch (Exception e) {
			// Any failure while filling a cell is printed here and not passed on to the caller.
			e.printStackTrace();
		}
	}

	public int getColumnCount() {
		if (hasRight)
			return 5;
		else
			return 3;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		super.updatePageElement(c);
		LinkedList list = ExtendElement.findElements(component.getElement(), "type", "add");
		if (list.size() > 0) {
			Element e = (Element)list.get(0);
			String click = e.getAttribute("onclick");
			// The parentid is filled in before the edit check, and the button is then removed from
			// the page when the user lacks the edit right.
			click = click.replaceAll("parentid=", "parentid=" + res.getID());
			e.setAttribute("onclick", click);
			if (!hasRight){
				e.getParentNode().removeChild(e);
			}
		}
	}

}
