/*
 * Renders a parameter table from database rows and handles bulk deletion of selected parameters.
 * service first reads the ids ticked in the resultdarpent_<component name> parameter and, for
 * action deleteselected, hands them to MoreDelete. Then the base service loads datas, whose row 0
 * holds column names and whose later rows hold values. Afterwards service lists every parameter
 * that has at least one row in t_paramvalue and writes that list into the page's resourcename
 * element. getType and modifyCellValue share one column layout: column 1 is the checkbox, columns
 * 2 to cnames.size()+1 hold data, and the modify and delete links follow.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("all")
public class ParamTableModel extends HTMLOADBTableModel {

	/**
	 * 被选中的参数ID集合
	 */
	protected LinkedList changed = new LinkedList();

	/**
	 * 参数值.
	 */
	protected String parameterValue = "";

	private User loginUser = null;

	public int getColumnCount() {
		// The cnames data columns plus five fixed ones; with 3 data columns the count is 8, where
		// columns 0 and 7 are "space", 1 is "check", 2 to 4 are "td", 5 is "modify" and 6 is
		// "delete".
		return cnames.size() + 5;
	}

	public String getType(int col) {

		if (col > 1 && col < cnames.size() + 2) {

			return "td";
		} else if (col == 1) {

			return "check";
		} else if (col == cnames.size() + 2) {
			return "modify";
		} else if (col == cnames.size() + 3) {
			return "delete";
		} else {
			return "space";
		}
	}

	public int getIndexID() {
		int index = 0;
		// Row 0 of datas is the header; the last column named id, ignoring case, wins, and 0 is
		// returned when none matches.
		for (int i = 0; i < datas[0].length; i++) {
			if (datas[0][i].toLowerCase().equals("id"))
				index = i;
		}
		return index;
	}

	public int getIndexName() {
		int index = 0;
		for (int i = 0; i < datas[0].length; i++) {
			if (datas[0][i].toLowerCase().equals("name"))
				index = i;
		}
		return index;
	}

	/**
	 * 参数界面显示时, 将已有参数值的参数名汇总到resourcename元素中.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Stored for deleteEntity, which passes it to MoreDelete.paramDelete.
		this.loginUser = (User) request.getSession().getAttribute("loginUser");

		String action = request.getParameter("action");
		String re = request
				.getParameter("resultdarpent_" + component.getName());
		LinkedList values = Tools.stringToLinkedList(re);
		for (int i = 0; i < values.size(); i++) {
			// changed is a field; it is filled here and cleared after the delete step, so
			// selections do not carry over into the next request.
			changed.add(values.get(i));
		}
		if (action != null && changed.size() > 0
				&& action.equals("deleteselected")) {
			deleteEntity(request, action, component);
		}

		changed.clear();
		super.service(request, response);

		String resourceName = "";
		int length = this.datas.length;
		int index = getIndexID();
		int indexName = getIndexName();
		String id = "";
		String sql = "";
		String paramName = "";
		String data[][] = null;
		// Row 0 is the header, so data rows start at 1.
		for (int i = 1; i < length; i++) {
			id = datas[i][index];
			sql = "select * from t_paramvalue where processid='"
					+ (id == null ? null : id.replace("'", "''")) + "'";
			data = DBTools.executeQueryWithTableHead(sql);
			// A result longer than its header row means the parameter already has values; e.g. id
			// 5 named rate adds "rate_5," to the list.
			if (data.length > 1) {
			paramName = datas[i][indexName];
			resourceName += paramName+"_"+id + ",";
			}
		}
		// The list always ends with this suffix, so with no valued parameters the value is only
		// the suffix.
		resourceName += "参数";
		LinkedList list = ExtendElement.findElements(this.component.getPage()
				.getElement(), "resourcename", "resourcename");
		// Only the first matching resourcename element is updated; a page without one is left
		// unchanged.
		if (list.size() > 0) {
			Element e = (Element) list.get(0);
			e.setAttribute("value", resourceName);
		}

	}

	/**
	 * 为表格替换数据。同时修改超链接中的point值。
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try {
			int IDindex = getIndexID();
			if (col > 1 && col < cnames.size() + 2) {
				// Each data, modify and delete cell re-sorts datas by the current sort column
				// before reading its row, ascending or descending according to getOrderBy.
				if (getsort() && getOrderBy()) {
					sort(getsortname());
				} else if (getsort() && !getOrderBy()) {
					reverseSort(getsortname());
				}
				LinkedList nl = ExtendElement
						.findElements(td, "type", "link");
				if (nl.size() != 0) {
					Element link = (Element) nl.get(0);
					String value = link.getAttribute("onclick");
					int index = DBTools.indexOf(datas[0], "id");
					// datas[row + 1] skips the header row, and every "point=" gets that row's id
					// appended.
					value = value.replaceAll("point=", "point="
							+ datas[row + 1][index]);
					link.setAttribute("onclick", value);
				}
				// Data column col maps to enames entry col-2; a field missing from the header
				// gives an empty cell.
				int index = DBTools.indexOf(datas[0], (String) enames
						.get(col - 2));
				if (index != -1) {
					Node formNode = (Node) ExtendElement
							.findElementContext(td).get(0);
					Element parent = (Element) formNode.getParentNode();
					String tdalign = (String) bsalign.get(col - 2);
					// The alignment from bsalign is kept only when it is left, right or center;
					// anything else centers the cell.
					if (tdalign.equals("left") || tdalign.equals("right")
							|| tdalign.equals("center")) {
						parent.setAttribute("align", tdalign);
					} else
						parent.setAttribute("align", "center");
					ExtendElement.replaceElementContext(td, doc
							.createTextNode(datas[row + 1][index]));
				} else
					ExtendElement.replaceElementContext(td, doc
							.createTextNode(""));
			} else if (col == 1) {
				Element checkbox = (Element) ExtendElement.findElements(td,
						"type", "checkbox").get(0);
				// Each checkbox takes its row's id as its name.
				checkbox.setAttribute("name", datas[row + 1][IDindex]);
			} else if (col == cnames.size() + 2) {
				if (getsort() && getOrderBy()) {
					sort(getsortname());
				} else if (getsort() && !getOrderBy()) {
					reverseSort(getsortname());
				}
				Element e = (Element) ExtendElement.findElements(td, "type",
						"link").get(0);
				String str = e.getAttribute("onclick");
				// replaceAll appends the id after every occurrence of "id=" in the onclick text,
				// and the template name goes after "templatename=".
				str = str.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
				str = str.replaceAll("templatename=", "templatename=" + form);
				e.setAttribute("onclick", str);
			} else if (col == cnames.size() + 3) {
				if (getsort() && getOrderBy()) {
					sort(getsortname());
				} else if (getsort() && !getOrderBy()) {
					reverseSort(getsortname());
				}
				Element e = (Element) ExtendElement.findElements(td, "type",
						"link").get(0);
				// 对象ID
				String id = datas[row + 1][IDindex];
				String str = e.getAttribute("onclick");
				str = str.replaceAll("id=", "id=" + id);
				str = str.replaceAll("tablename=", "tablename=" + tableName);
				e.setAttribute("onclick", str);

				// 处理链接中参数
				modifyParameters(e, id);
			}
		} catch (Exception e) {
			// An error while filling a cell is printed, and the cell keeps whatever changes were
			// already made.
			e.printStackTrace();
		}

	}

	/**
	 * 处理链接中参数值. #comid# -> 组件名 #id# -> 参数值ID
	 * 
	 * @param e
	 * @param id
	 */
	private void modifyParameters(Element e, String id) {
		String onclick = e.getAttribute("onclick");
		onclick = onclick.replaceAll("#comid#", component.getName());
		onclick = onclick.replaceAll("#id#", id);
		e.setAttribute("onclick", onclick);
	}

	/**
	 * 删除实体对象处理
	 * 
	 * @param request
	 * @param action
	 * @throws Exception
	 */
	protected void deleteEntity(HttpServletRequest request, String action,
                                HTMLBasicComponent comp) throws Exception {
		String parameterValue = component.getElement().getAttribute(
				"parametervale");
		// The component's parametervale attribute chooses the routine: deletevalue calls
		// MoreDelete.parameterValueDelete, and anything else calls paramDelete with the login
		// user.
		if (parameterValue != null && parameterValue.equals("deletevalue")) {
			MoreDelete.getinstance().parameterValueDelete(changed, component);
		} else {
			MoreDelete.getinstance().paramDelete(changed, loginUser, component);
		}
	}

}
