/*
 * Builds a four-column table listing each ware category and how many ware entities carry it.
 * service loads every entity whose entitytype is "ware", counts them per "type" attribute into
 * typeDatas and, when a condition is set, keeps only categories containing the "types" condition
 * text. The table then reads typeDatas through getRowCount and modifyCellValue, so service must
 * run before the table is rendered.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.StringTool;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StockTypeListModel extends HTMLBasicTableModelAdapter {
	/**
	 * Index i gives the cell type of column i: a spacer, the category, the count and a detail
	 * link.
	 */
	protected String[] colTypes = { "space", "td", "td", "detail" };//要按照列添加相应的类型,否则不能读取其他列了

	/**
	 * Row order follows Hashtable iteration, so it is unspecified.
	 */
	private String[][] typeDatas;// typeDatas存放的两列数据为类别和数量

	/**
	 * 定义表的列数
	 */
	public int getColumnCount() {
		return 4;
	}

	/**
	 * 定义各列的名称
	 */
	public String getColumnName(int index) {
		return (String) cnames.get(index);
	}

	public String getType(int col) {
		return colTypes[col];// 添加类型(因为后面各列要从父表格中读内容)
	}

	/**
	 * 定义各列的值
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		if (col == 1) {// 为各个类别
			String type = typeDatas[row][0];
			ExtendElement.replaceElementContext(td, type);
		} else if (col == 2) {// 各个类别所对应的数量
			String num = typeDatas[row][1];
			ExtendElement.replaceElementContext(td, num);
		} else if (col == 3) {
			// The first element marked type=link gets the row's category put into its onclick
			// placeholder, e.g. "type=#type#" becomes "type=office" for category office.
			Element link = (Element) ExtendElement.findElements(td, "type",
					"link").get(0);
			String onclick = link.getAttribute("onclick");
			onclick = onclick.replaceAll("type=#type#", "type=" + typeDatas[row][0]);
			link.setAttribute("onclick", onclick);//添加onclick事件中的参数
		}
	}

	/**
	 * 设置各列的名称
	 */
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		// Headers are reset after super.init so only the category and count names remain.
		setCnameAndEname();
	}

	private void setCnameAndEname() {
		cnames.clear();
		enames.clear();
		cnames.add("类别");
		cnames.add("数量");
		enames.add("");
		enames.add("");
	}

	public int getRowCount() {
		return typeDatas.length;// 行数为所要添加的类别数
	}

	public void service(HttpServletRequest request, HttpServletResponse response)	throws Exception {
		super.service(request, response);

		// 获取所有物品实例.
		LinkedList list = getAllWareEntity();
		typeDatas = stat(list);
		// With no condition the full count table is kept.
		if (condition != null && condition.size() > 0) {
			filterDatas();
		}
	}

	/**
	 * 过滤typeDatas中的数据
	 */
	private void filterDatas() {
		Hashtable temp = new Hashtable();
		String type = (String) condition.get("types");
		for (int i = 0; i < typeDatas.length; i++) {
			String dataType = typeDatas[i][0];
			// This is a substring match: condition "pen" keeps both the "pen" and "pencil" rows
			// with their counts.
			if (dataType.indexOf(type) != -1) {
				String value = typeDatas[i][1];
				temp.put(dataType, value);
			}
		}
		typeDatas = hashToArray(temp);
	}

	/**
	 * 数据统计
	 * 
	 * @param list 物品实例列表
	 * @return 各类别及其数量
	 */
	private String[][] stat(LinkedList list) {
		Hashtable temp = new Hashtable();
		for (int i = 0; i < list.size(); i++) {
			SimpleEntity se = (SimpleEntity) list.get(i);
			String type = (String) (se.getAttributes().get("type"));//获取物品类别
			// Counts are stored as strings: wares typed A, A, B give {A: "2", B: "1"}.
			if (temp.get(type) != null && !(temp.get(type).equals(""))) {//如果之前存储中包含有该物品的属性
				int total = StringTool.stringToInt((String) temp.get(type));
				temp.put(type, StringTool.intToString(total + 1));//在该类别原有基础上加一
			} else {
				temp.put(type, "1");//否则将此类别数量设置为一
			}
		}
		return hashToArray(temp);
	}
	

	/**
	 * 将table的hashtable结构转换成数组结构
	 * 
	 * @param ht 类别到数量的映射
	 * @return 二维数组，每行为类别和数量
	 */
	private String[][] hashToArray(Hashtable ht) {
		// Each map entry becomes one row, so the array length equals the number of distinct
		// categories.
		String[][] result = new String[ht.size()][2];
		Iterator iter = ht.keySet().iterator();
		int count = 0;
		while (iter.hasNext()) {
			String type = (String) iter.next();// 产品类型
			String num = (String) ht.get(type);// 各类型对应的数量
			// 存放到二维数组中
			result[count][0] = type;
			result[count][1] = num;

			count++;
		}
		return result;
	}

	/**
	 * 从数据库获取所有物品实例.
	 * 
	 * @return 物品实例列表
	 * @throws Exception
	 */
	private LinkedList getAllWareEntity() throws Exception {
		Hashtable cond = new Hashtable();
		// This map asks EntityManager for SimpleEntity objects whose entitytype is "ware".
		cond.put("entitytype", "ware");
		return EntityManager.getInstance().getObjects(
				"com.syratra.baseadapter.SimpleEntity", cond);
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

	public void setCondition(Hashtable condition) {
		this.condition.clear();
		// The entries are copied into the existing map rather than sharing the argument, so later
		// changes to the argument do not affect filtering.
		this.condition.putAll(condition);
	}

	public Hashtable getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
	}
}
