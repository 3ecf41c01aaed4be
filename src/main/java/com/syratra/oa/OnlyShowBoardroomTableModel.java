/*
 * Lists every entity of type "boardroom" as an HTML table with five columns: four text cells taken
 * from entity attributes and a final detail cell holding a link. service reloads the rows from
 * EntityManager on each request after the base service runs. getType tells the page which cell
 * template each column uses, and modifyCellValue then fills that cell for a given row and column.
 * Row indices in modifyCellValue index straight into the list loaded by service, so service must
 * run before cells are rendered.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("all")
public class OnlyShowBoardroomTableModel extends HTMLBasicTableModel {

	private String[] columnNames = { "会议室名称", "能容纳的人数", "地点", "状态", "详细信息" };

	public OnlyShowBoardroomTableModel() {
	}

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
	}

	public String getColumnName(int index) {
		return columnNames[index];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return datas.size();
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		String type = "boardroom";
		// The old list is cleared and then replaced by the query result, so rows from an earlier
		// request are not kept.
		this.datas.clear();
		datas = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity", "entitytype",
				type);
	}

	public Hashtable getCondition() {
		return condition;
	}

	/**
	 * 指定某列单元格的类型. 页面元素中需要有type属性匹配此方法的返回结果.
	 */
	public String getType(int col) {
		// Columns 0 to 3 are plain text cells, column 4 (the last) uses the page element typed
		// "detail", and any larger index gets null.
		if (col < columnNames.length - 1) {
			return "td";
		} else if (col == columnNames.length - 1) {
			return "detail";
		}
		return null;
	}

	/**
	 * 替换指定单元格的数据,将页面元素需要获取的数据转换成字符串设置到页面元素中的指定节点中.
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		SimpleEntity se = (SimpleEntity) datas.get(row);
		// Attribute keys in column order, matching the first four column names; e2Name.length is
		// 4, so column 4 falls through to the link branch below.
		String[] e2Name = { "title", "f_peoplenumber", "f_place", "f_state" };
		if (col < e2Name.length) {
			String colName = e2Name[col];
			String content = (String) se.getAttributes().get(colName);
			ExtendElement.replaceElementContext(td, content);
		}

		if (col == e2Name.length) {
			Element e = (Element) ExtendElement.findElements(td, "type",
					"link").get(0);
			String onclick = e.getAttribute("onclick");
			// Puts the entity id into the link's onclick text, e.g. "...id=#nodeid#..." becomes
			// "...id=17..." for an entity whose id attribute is 17.
			onclick = onclick.replaceAll("id=#nodeid#", "id=" + se.getAttributes().get("id"));
			e.setAttribute("onclick", onclick);
		}
	}

	public void setComponent(HTMLBasicComponent component) {
		super.setComponent(component);
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

}
