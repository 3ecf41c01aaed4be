/*
 * Form model that writes the same submitted field values to every row selected in a child table.
 * setComponent reads the target table name and the input elements, which are those carrying a
 * fieldtype attribute. init collects the changed row ids from the child table's model into one
 * string. service, on action=confirm, runs one parameterized UPDATE and then copies the values
 * into the cached entities. setComponent and init must both precede service.
 */
package com.telvalia.model;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.htmlcomponent.HTMLTableComponent;
import com.syratra.util.ComponentHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 批量更新表单模型
 * 
 *
 */
public class BatchUpdateModel implements HTMLFormModel {
	//批量更新操作的表
	private String table;
	
	//更新哪几个域
	private Collection inputs = new LinkedList();
	
	//从表格中选择的数据
	private String ids;
	
	public void init(HttpServletRequest request) throws Exception {
		// 得到表格组件
		HTMLBasicComponent basic = ComponentHelper
				.getComponent(request);
		HTMLTableComponent comp = (HTMLTableComponent) com.telvalia.util.ComponentHelper
				.getChildComponent(basic, HTMLTableComponent.class);
		HTMLBasicTableModel model = (HTMLBasicTableModel) comp.getModel();
		Collection c = model.getChanged();
		// The ids string is later split on commas, so it is expected to be comma-separated.
		ids = Tools.LinkedListTostring(new LinkedList(c));
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String action = request.getParameter("action");
		
		if(action != null && action.equals("confirm")){
			doBatchUpdate(request);
		}
	}
	
	private void doBatchUpdate(HttpServletRequest request){
		LinkedList values = new LinkedList();
		String sets = getSetValues(request, values);
		// Each id becomes a placeholder, e.g. ids "a1,b2" gives "in(?,?)". The table name and
		// field names are concatenated directly from the component configuration.
		String sql = "update " + table + " set " + sets + " where id in(" + ids.replaceAll("[^,]+", "?") + ")";
		// Bind order matches placeholder order: the set values first, in inputs order, then the
		// ids.
		values.addAll(Arrays.asList(ids.split(",")));
		try {
			DBTools.excuteUpdate(sql, values);
			// 同时更新实体管理器中所选的实体
			for (String id : ids.split(",")) {
				Entity entity = (Entity) EntityManager.getInstance().getObject(id);
				// Ids with no cached entity are skipped. A missing parameter is stored as "" in
				// the entity, while the database receives null.
				for (Iterator iter = inputs.iterator(); entity != null && iter.hasNext();) {
					String name = ((Element) iter.next()).getAttribute("name");
					String value = request.getParameter(name);
					entity.getAttributes().put(name, value == null ? "" : value);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private String getSetValues(HttpServletRequest request, Collection values){
		Collection result = new LinkedList();
		for(Iterator iter = inputs.iterator(); iter.hasNext();){
			Element e = (Element)iter.next();
			String name = e.getAttribute("name");
			String value = request.getParameter(name);
			// 值作为参数绑定,没有提交的域置为null
			values.add(value);
			String seg = name + "=?";
			result.add(seg);
		}
		return Tools.iteratorToString(result.iterator());
	}
	
	public void setComponent(HTMLBasicComponent component) {
		// 取得组件元素
		Element e = component.getElement();
		table = e.getAttribute("table");
		// Replaces the empty default, so getSetValues sees nothing until setComponent has run.
		inputs = ExtendElement.findElementsOfAttr(e, "fieldtype");
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

	public void updateAttributes(Hashtable ht) throws Exception {
	}

	public Hashtable getAttributes() throws Exception {
		return new Hashtable();
	}

	public Iterator getOptions(String name) throws Exception {
		return null;
	}

}
