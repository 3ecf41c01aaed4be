/*
 * Extends the database table model with a checkbox column, detail, modify and delete link columns,
 * and delete actions. With n = cnames.size(), column 1 is the checkbox, columns 2 to n+1 hold
 * data, n+2 to n+4 are the detail, modify and delete links, and every other column is blank space.
 * service reads the login user from the session and runs any requested deletion through MoreDelete
 * before super.service, so the table is built after the rows are removed. modifyCellValue fills
 * each cell from datas, where row 0 holds column names and row r+1 holds the data for table row r.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HTMLOADBTableMaintenanceModel extends HTMLOADBTableModel {
	/**
	 * Set of selected ids, toggled by each request and kept on this instance until a deletion
	 * clears it.
	 */
	protected LinkedList changed = new LinkedList();
	protected User loginUser = null;

	public HTMLOADBTableMaintenanceModel() {
		super();
	}

	public int getColumnCount() {
		return cnames.size() + 6;
	}

	/**
	 * Example with n = 3: column 1 is the checkbox, 2 to 4 hold data, 5, 6 and 7 are detail,
	 * modify and delete, and 0 and 8 are space, for the 9 columns getColumnCount reports.
	 */
	public String getType(int col) {
		if (col > 1 && col < cnames.size() + 2) {
			return "td";
		} else if (col == 1) {
			return "checkbox";
		} else if (col == cnames.size() + 2) {
			return "detail";
		} else if (col == cnames.size() + 3) {
			return "modify";
		} else if (col == cnames.size() + 4) {
			return "delete";
		} else {
			return "space";
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {

		this.loginUser = (User) request.getSession().getAttribute("loginUser");
		String action = request.getParameter("action");
		if (action != null && action.equals("deleteselected")) {
			deleteEntity(request);
		} else if (action != null && action.equals("deleteone")) {
			deleteOne(request);
		}
		super.service(request, response);
	}

	private void deleteOne(HttpServletRequest request) {
		try {
			// The "selected" parameter carries a single id, wrapped in a list for deleteTransfer.
			String id = request.getParameter("selected");
			LinkedList list = new LinkedList();
			list.add(id);
			MoreDelete.getinstance().deleteTransfer(list, this.tableName, loginUser, component);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try {
			// IDindex ends as the last column named "id" in any case, or 0 when none is found.
			int IDindex = 0;
			for (int i = 0; i < this.datas[0].length; i++) {
				if (this.datas[0][i].toLowerCase().equals("id")) {
					IDindex = i;
				}
			}
			/** 数据列 */
			if (col > 1 && col < cnames.size() + 2) {
				// On every data cell, datas is re-sorted by getsortname, with sort or reverseSort
				// chosen by getOrderBy.
				if (this.getsort() && getOrderBy()) {
					sort(this.getsortname());
				} else if (this.getsort() && (!getOrderBy())) {
					this.reverseSort(this.getsortname());
				}

				LinkedList nl = ExtendElement.findElements(td, "type", "link");

				if (nl.size() != 0) {
					Element link = (Element) nl.get(0);
					String value = link.getAttribute("onclick");
					int index = DBTools.indexOf(this.datas[0], "id");
					// replaceAll inserts the value after every match of each prefix; for example,
					// "id=" with id 42 becomes "id=42", including inside any longer key that ends
					// in "id=".
					value = value.replaceAll("point=", "point=" + this.datas[row + 1][index]);
					value = value.replaceAll("id=", "id=" + this.datas[row + 1][IDindex]);
					value = value.replaceAll("templatename=", "templatename=" + this.form);
					link.setAttribute("onclick", value);

				}

				// enames at col - 2 gives the field for this data column; a field missing from the
				// header row produces an empty cell.
				int index = DBTools.indexOf(this.datas[0], (String) this.enames.get(col - 2));
				if (index != -1) {
					Node formNode = (Node) ExtendElement.findElementContext(td).get(0);
					Element parent = (Element) formNode.getParentNode();
					String tdalign = (String) bsalign.get(col - 2);
					// Any alignment other than left, right or center falls back to center, applied
					// to the parent of the cell's first context node.
					if (tdalign.equals("left") || tdalign.equals("right") || tdalign.equals("center")) {
						parent.setAttribute("align", tdalign);
					} else {
						parent.setAttribute("align", "center");
					}

					ExtendElement.replaceElementContext(td, doc.createTextNode(this.datas[row + 1][index]));

				} else {
					ExtendElement.replaceElementContext(td, doc.createTextNode(""));
				}

				return;
			}

			if (col == 1) {
				Element checkbox = (Element) ExtendElement.findElements(td, "type", "checkbox").get(0);
				// The checkbox is named by the row id, so the ids of selected rows reach the
				// server.
				checkbox.setAttribute("name", this.datas[row + 1][IDindex]);
				return;
			}
			if (col == cnames.size() + 2) {

				Element e = (Element) ExtendElement.findElements(td, "type", "link").get(0);

				String str = e.getAttribute("onclick");

				str = str.replaceAll("id=", "id=" + this.datas[row + 1][IDindex]);
				str = str.replaceAll("templatename=", "templatename=" + this.form);
				e.setAttribute("onclick", str);
				return;
			}
			if (col == cnames.size() + 3) {
				Element e = (Element) ExtendElement.findElements(td, "type", "link").get(0);
				String str = e.getAttribute("onclick");
				str = str.replaceAll("id=", "id=" + this.datas[row + 1][IDindex]);
				str = str.replaceAll("templatename=", "templatename=" + this.form);
				e.setAttribute("onclick", str);
				return;
			}
			if (col == cnames.size() + 4) {
				Element e = (Element) ExtendElement.findElements(td, "type", "link").get(0);
				String str = e.getAttribute("onclick");
				str = str.replaceAll("id=", "id=" + this.datas[row + 1][IDindex]);
				// The delete link gets the id after "id=" and in every "#id#" placeholder, plus
				// the table name after "tablename=".
				str = str.replaceAll("#id#", this.datas[row + 1][IDindex]);
				str = str.replaceAll("tablename=", "tablename=" + this.tableName);
				e.setAttribute("onclick", str);
			}

		} catch (Exception e) {
			// Errors are only printed, so a failing cell can be left partly filled.
			e.printStackTrace();
		}
	}

	private LinkedList getSelectList(HttpServletRequest request) {
		String selected = request.getParameter("resultdarpent_" + this.component.getName());

		LinkedList values = Tools.stringToLinkedList(selected);
		// Each id in the request toggles membership; for example, changed [a] with request "a,b"
		// becomes [b].
		for (int i = 0; i < values.size(); i++) {
			if (changed.contains(values.get(i))) {
				changed.remove(values.get(i));
			} else {
				changed.add(values.get(i));
			}
		}
		return changed;
	}

	/**
	 * 删除选中的条目信息
	 * 
	 * @param request
	 * @throws Exception
	 */
	protected void deleteEntity(HttpServletRequest request) throws Exception {
		// changed is cleared after a deletion, so the next request starts from an empty selection.
		changed = getSelectList(request);
		/** 获取选中条目 */
		if (changed.size() > 0) {
			MoreDelete.getinstance().deleteTransfer(changed, tableName, loginUser, component);
			changed.clear();
		}
	}

}
