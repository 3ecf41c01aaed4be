/*
 * Loads the head's column names once per init from the SQL in the component's sql attribute,
 * taking the first column of each result row after the first. When the request carries an id, the
 * list is narrowed to the values that sort before an attribute of the entity with that id. Column
 * count and names then come straight from the stored list, so init must run before they are read.
 */
package com.telvalia.model.block;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 输入表头的sql，执行一次读出所有表头，加上过滤
 *
 */
public class SqlBlockModel implements HTMLTableModel {
	//页面组件
	protected HTMLBasicComponent component = null;
	
	//所有行的数据的保存
	protected List datas = new LinkedList();
	
	/**
	 * 执行查询，得到所有数据
	 */
	public void init(HttpServletRequest request) throws Exception {
		// 页面上表头的定义
		String sql = component.getElement().getAttribute("sql");

		//取到所有表头记录数据
		datas = getDatas(sql);

		//根据实体属性的条件过滤一遍
		String id = request.getParameter("id");
		// The filter runs only for a non-empty id, and it reads the just-loaded datas field, so it
		// must follow getDatas.
		if (id != null && !id.equals("")) {
			datas = filterDatas(id);
		}
	}

	/**
	 * 取数据：通过sql
	 * @param sql
	 * @return
	 */
	private List getDatas(String sql) {
		try {
			List result = new LinkedList();
			// 得到页面上表头模型的内容
			String[][] datas = DBTools.executeQueryWithTableHead(sql);
			// Row 0 is skipped and only column 0 of each later row is kept. Any failure is
			// rethrown unchecked with the SQL text in the message.
			for (int i = 1; i < datas.length; i++) {
				String str = datas[i][0];
				result.add(str);
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("sql:" + sql + "错误", e);
		}
	}
	private List filterDatas(String id){
		List result=new LinkedList();
		result.addAll(datas);
		String condition=getCondtionAtt(id);
		if(condition!=null &&!condition.equals("")){
			result.clear();
			Iterator iter=datas.iterator();
			while(iter.hasNext()){
				String value=(String)iter.next();
				// Keeps the values that sort strictly before the condition by String.compareTo:
				// with condition "C", "A" and "B" stay while "C" and "D" go. An empty or missing
				// condition leaves the full copy.
				if(value.compareTo(condition)<0){
					result.add(value);
				}
			}
			return result;
		}else{
			return result;
		}
	}
	/**
	 * 得到需要过滤的属性的值
	 * @param id
	 * @return
	 */
	private String getCondtionAtt(String id) {
		// The id must resolve to an Entity, and parentiEntityAttr names the attribute whose value
		// becomes the filter bound.
		Entity entity = (Entity) EntityManager.getInstance().getObject(id);
		String attrName = component.getElement().getAttribute("parentiEntityAttr");
		return (String) entity.getAttributes().get(attrName);
	}
	/**
	 * 设置组件
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}
	public int getColumnCount() {
		return datas.size();
	}
	public String getColumnName(int index) {
		return (String)datas.get(index);
	}
	public int getRowCount() {
		return 0;
	}
	public void setCondition(String condition) {
	}
	public void modifyCellValue(Element td, Document doc, int row, 	int col) {
	}
	public String getType(int col) {
		return null;
	}
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	}
}
