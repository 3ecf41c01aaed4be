package com.telvalia.model.block;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 获取多个实体，显示表头时暂时需要其它实体某属性
 */

public class EntitiesBlockModel implements HTMLTableModel {
	// 页面组件
	protected HTMLBasicComponent component = null;

	// 显示实体的属性
	private String entityAttrName = "";

	// 所有需要获取的实体
	protected List datas = new LinkedList();

	/**
	 * Header-only model with one column per entity of the configured type; it shows no data rows.
	 */
	public EntitiesBlockModel() {
	}

	/**
	 * 初始化模型
	 * 
	 * @param request
	 *            http请求对象
	 */
	public void init(HttpServletRequest request) throws Exception {
	}

	/**
	 * 设置对应的页面组件
	 * 
	 * @param component
	 *            页面组件
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * 返回表格的共有多少列
	 * 
	 * @return 整个表格的总列数
	 */
	public int getColumnCount() {
		// One column per fetched entity; this is 0 until service has run.
		return datas.size();
	}

	/**
	 * 返回哪一列显示什么名称，主要用于生成表头
	 * 
	 * @param index
	 *            列索引（多少列）
	 * @return 该列对应的列名称
	 */
	public String getColumnName(int index) {
		// The header text is the entity attribute named by "showattr"; it is null when the entity
		// lacks that attribute.
		Entity entity = (Entity) datas.get(index);
		return (String) entity.getAttributes().get(entityAttrName);
	}

	public String getType(int col) {
		return null;
	}

	/**
	 * 返回表格的共有多少行
	 * 
	 * @return 整个表格的总行数
	 */
	public int getRowCount() {
		// Always 0, so only the header row is produced.
		return 0;
	}

	/**
	 * 对整个块区域的条件进行修饰
	 * 
	 * @param condition
	 *            页面组件上面对应的条件
	 */
	public void setCondition(String condition) {
	}

	/**
	 * 该统计项显示的内容
	 * 
	 * @param td
	 *            对应的统计项Element
	 * @param doc
	 *            主Document
	 * @param row
	 *            行数
	 * @param col
	 *            列数
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
	}

	/**
	 * 更新页面元素
	 * 
	 * @param c
	 *            页面组件
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception {

	}

	/**
	 * 根据页面组件的entitytype属性获取实体，并记录要显示的属性showattr
	 * @param request 传递的参数及其它信息
	 * @param response 返回的相关信息
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// setComponent must come first, because both attributes are read from the component's
		// element on every request.
		String entityType = component.getElement().getAttribute("entitytype");
		datas = getEntities(entityType);
		entityAttrName = component.getElement().getAttribute("showattr");
	}

	/**
	 * 获取对应的实体，entityType：实体类型
	 */
	private List getEntities(String entityType) {
		try {
			Hashtable ht = new Hashtable();
			ht.put("entitytype", entityType);
			return EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity", ht);
		} catch (Exception e) {
			// Checked lookup failures are rethrown unchecked, with the cause kept.
			throw new RuntimeException(e);
		}
	}
}
