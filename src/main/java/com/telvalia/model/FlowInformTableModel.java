/*
 * Builds the rows of a workflow process-instance table, then widens each row with form fields and
 * summed gas values read from the database. The component element drives it: a "datasgather" class
 * supplies the initial rows, "datagather" children add more, and "filter" children narrow them on
 * a search. setDatas runs the sequence: gather initial rows, append extra rows, filter on search,
 * wrap everything as Hashtables, then merge form columns and gas sums into rows by transfer id.
 * Rows are maps keyed "ProcessInstance" and optionally "ActivityInstance", and the merge steps
 * find a row through its process instance's transfer id.
 */
package com.telvalia.model;

import com.telvalia.entity.propertygather.PropertyGatherFactory;
import com.telvalia.filter.ProcessInstanceFilter;
import com.telvalia.model.table.datagather.TableDatasGather;
import com.telvalia.util.ComponentHelper;
import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 查询过程实例时间流转信息的TableModel。
 *  DoNotClearData：正在查找的时候，不清除表格中的数据。一边查找一边显示
 * 配置文件中 <field field="activdefine.activid" />: 表格的每列是什么。字段名
 */

public class FlowInformTableModel extends DataShowTableModel implements DoNotClearData {

	private static final Logger log = Logger.getLogger(FlowInformTableModel.class);

	/**
	 * 当前流程可处理的任务
	 */
	private List actNames = new LinkedList();

	/**
	 * 对流程实例集合作条件过滤的过滤器集合
	 */
	protected Map filters = new HashMap();

	/**
	 * 通过javabean获取初始数据的类名
	 */
	protected String gatherName = new String();

	/**
	 * 初始数据集合，表格的默认数据
	 */
	protected List initDatas = new LinkedList();

	/**
	 * 根据配置文件，取得初始数据和数据过滤方法。
	 */
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		// A missing attribute reads as an empty string, which makes getInitDatas return without
		// loading anything.
		gatherName = component.getElement().getAttribute("datasgather");
		if (isLoadAtStart()) {
			getInitDatas(request);
		}

		// Filters are created once per init; every later search reuses this map.
		filters = getFilters();
	}

	/**
	 * 是否在初始时加载数据
	 * @return
	 */
	private boolean isLoadAtStart() {
		String str = component.getElement().getAttribute("notloadatstart");
		// Any non-empty value disables the initial load, so even notloadatstart="false" means do
		// not load; only a missing or empty attribute returns true.
		if ((str == null) || str.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 从参数文件中获取过滤器列表。
	 */
	protected Map getFilters() {
		try {
			Map result = new HashMap();
			List l = ExtendElement.findElements(component.getElement(),
					"filter", "filter");
			log.debug("filter number:" + l.size());
			Iterator iter = l.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String className = elem.getAttribute("classname");
				// Each configured class needs a public no-argument constructor; a bad class name
				// aborts the whole lookup as a RuntimeException.
				ProcessInstanceFilter filter = (ProcessInstanceFilter) Class
						.forName(className).newInstance();
				// The filter object is the key and its element the value, so a class listed twice
				// gives two entries; HashMap iteration order, which proceedFilter follows, need
				// not match the configuration order.
				result.put(filter, elem);
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取原始数据
	 * 
	 * @throws Exception
	 */
	protected void getInitDatas(HttpServletRequest request) throws Exception {
		if (gatherName == null || gatherName.equals(""))
			return;
		TableDatasGather gather = (TableDatasGather) Class
				.forName(gatherName).newInstance();
		// This gatherer receives the whole component element, whereas the extra gatherers in
		// getOtherDatas receive their own datagather child.
		initDatas = gather.getDatas(request, component, component
				.getElement());
		// Wrapping here means initDatas holds Hashtable rows, which proceedFilter and the grouping
		// subclass read.
		initDatas = disposeResult(initDatas);

		String display = component.getElement().getAttribute("defaultdisplay");
		if (display != null && display.equals("display")) {
			// Assigns the reference, not a copy; without defaultdisplay="display" the initial rows
			// reach datas only through a search.
			datas = initDatas;
		}
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.service(request, response);
		String hidaction = request.getParameter("hidaction");
		// A "tongji" hidaction stops after the base service call, so the extended properties below
		// are not merged for that request.
		if (hidaction != null && hidaction.equals("tongji"))
			return;
		// 赋参数扩展值
		Map map = PropertyGatherFactory.getInstance().getSpecialProperty(
				request, component);
		// Properties are copied into the form entity's attributes, replacing any keys of the same
		// name.
		if (map != null && !map.isEmpty()) {
			Entity entity = ComponentHelper.getFormEntity(component);
			entity.getAttributes().putAll(map);
		}
	}

	/**
	 * 根据查询条件筛选结果集。（1）默认数据集合；（2）其他的扩展数据集合；（3）通过javabean对数据库再次查询；
	 * 
	 * @param request
	 */
	protected void setDatas(HttpServletRequest request) throws Exception {
		log.debug("begin set date.");
		String action = request.getParameter("action");
		// Runs when an action parameter is present or initial loading is enabled; with
		// notloadatstart set and no action, datas is left untouched.
		if ((action != null && !action.equals("")) || isLoadAtStart()) {
			// Initial rows are gathered again on each call, so a search filters a fresh gather
			// result.
			getInitDatas(request);
			log.debug("get init data end");
			getOtherDatas(request);
			log.debug("get other data end");
			// 对默认数据加以筛选
			if (action != null && action.equals("search")) {
				// Filtering starts from initDatas and the result replaces datas, so rows added by
				// getOtherDatas stay only when datas and initDatas are the same list.
				datas = proceedFilter(request);
			}
			log.debug("filter data end");
			// Hashtable rows pass through unchanged, so this mainly yields a fresh list; elements
			// of any other type are dropped.
			datas = disposeResult(datas);
			log.debug("process end");
			// Both merge steps run after filtering, so their queries cover only the transfer ids
			// of the rows now in datas, which is also where combine looks rows up.
			setFormField();
			log.debug("find form end");
			setGasData();
			log.debug("set gas end");
		}
	}
	
	/**
	 * 设置用能设备数据
	 */
	private void setGasData() {
		String gasName = component.getElement().getAttribute("gas");
		if (gasName == null || gasName.equals(""))
			return;
		// No rows means no ids for the IN list, so the queries are skipped.
		if (getTransIds().equals(""))
			return;
		// The property lists table names separated by commas; one query runs per table.
		String[] tables = PropertiesService.getProperty("用能设备", "tables").split(
				",");
		try {
			for (int i = 0; i < tables.length; i++) {
				// Per transfer id, sums f_ynhql over l_sumgas rows linked through the listed table
				// and names the column after the gas attribute, e.g. gas="total" gives a column
				// total.
				String sql = "select t_multiformtransfer.id, "
						+ "sum(f_ynhql) " + gasName + " from " + tables[i]
						+ ", t_multiformtransfer, l_sumgas "
						+ "where t_multiformtransfer.id in(" + getTransIds()
						+ ") and " + tables[i] + ".parentid="
						+ "t_multiformtransfer.id and l_sumgas.parentid=" + tables[i]
						+ ".id " + "group by t_multiformtransfer.id";
				String[][] gases = DBTools.executeQueryWithTableHead(sql);
				// Each table's result is merged with putAll, so when a transfer id appears in
				// several tables the sum from the last table listed is kept, not added to the
				// others.
				combine(gases);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 查询各工单表单中字段，填充到data中
	 */
	private void setFormField() {
		String sql = getFormSql();
		if (sql == null)
			return;
		try {
			String[][] data = DBTools.executeQueryWithTableHead(sql);
			combine(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将data按ID，组合到datas
	 * 
	 * @param data
	 */
	private void combine(String[][] data) {
		try {
			// Starts at 1 to skip the head row of executeQueryWithTableHead; each later row is
			// merged into the datas row whose transfer id equals its id, with query values
			// replacing same-named keys.
			for (int i = 1; i < data.length; i++) {
				// 得到id对应的属性
				Hashtable ht = DBTools.getAttributes(data, i);
				// 得到id
				String id = (String) ht.get("id");
				// 根据id得到data
				Map map = getData(id);
				// data中加入得到的属性
				map.putAll(ht);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 根据id获取data
	 * 
	 * @param transferid
	 * @return
	 */
	private Map getData(String transferid) {
		// Linear scan per lookup; returns the first row whose process instance has the given
		// transfer id, or null if none does.
		for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			ProcessInstance pi = (ProcessInstance) map
					.get("ProcessInstance");
			if (pi.getTransferId().equals(transferid))
				return map;
		}
		return null;
	}

	/**
	 * 生成得到所有显示字段的sql，sql：select id, 字段1，字段2,... from 表1，表2... where
	 * id in (id列表)。取<field/>字段

	 * @return
	 */
	private String getFormSql() {
		// 得到ID列表，sql语句条件
		String ids = getTransIds();
		if (ids.equals(""))
			return null;
		// 表单语句列表，form sql语句的from语句
		Set<String> forms = new HashSet<String>();
		String fields = "";
		// 表单从句
		NodeList nl = component.getElement().getElementsByTagName("field");
		// getElementsByTagName searches all descendants, so field elements nested anywhere under
		// the component count.
		if (nl.getLength() == 0)
			return null;
		for (int i = 0; i < nl.getLength(); i++) {
			// field字段
			Element fe = (Element) nl.item(i);
			// 字段名
			String tfield = fe.getAttribute("field");
			// 按点号分，得到表名
			String[] strs = tfield.split("\\.");
			// The text before the first dot is taken as the table, e.g. "activdefine.activid"
			// gives activdefine, while the full dotted name goes into the select list.
			String table = strs[0];
			// 从句, 表名之间用逗号分开
			forms.add(table);
			if (!fields.equals(""))
				fields += ",";
			fields += tfield;
		}
		// from语句
		String fromStr = Tools.LinkedListTostring(new LinkedList(forms));
		// 'id1','id2'
		String sql = "select t_multiformtransfer.id," + fields + " from " + fromStr + ",t_multiformtransfer "
				+ " where t_multiformtransfer.id in(" + ids + ") " + getFormWhere(forms);
		log.debug("forms sql is:" + sql);
		return sql;
	}

	/**
	 * 得到表单where...，sql中where条件最后一个where的部分
	 * 
	 * @param forms
	 * @return
	 */
	private String getFormWhere(Set<String> forms) {
		String wsql = "";
		for (String form : forms) {
			// 如果外连接，要+
			wsql += " and " + form + ".parentid(+)=" + "t_multiformtransfer.id";
		}
		return wsql;
	}

	/**
	 * 得到流程实例datas中id 数据，以 "," 分开，且包括 ’
	 * 
	 * @return
	 */
	private String getTransIds() {
		String result = "";
		for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();
			ProcessInstance pi = (ProcessInstance) map
					.get("ProcessInstance");
			String id = pi.getTransferId();
			if (!result.equals(""))
				result += ",";
			// Each id is put in single quotes for the SQL IN list, e.g. ids T1 and T2 give
			// 'T1','T2'; an empty datas gives "".
			result += "'" + id + "'";
		}
		return result;
	}

	/**
	 * 获得其他扩展的数据集合。从javabean中读取。
	 * 
	 * @param request
	 */
	private void getOtherDatas(HttpServletRequest request) {
		try {
			NodeList nodes = component.getElement().getElementsByTagName(
					"datagather");
			if (nodes == null || nodes.getLength() == 0)
				return;
			for (int i = 0; i < nodes.getLength(); i++) {
				Element node = (Element) nodes.item(i);
				// Each datagather element names its own class and is passed to it, so one class
				// can be configured several times with different attributes.
				String classname = node.getAttribute("classname");
				TableDatasGather gather = (TableDatasGather) Class
						.forName(classname).newInstance();
				List list = gather.getDatas(request, component, node);
				// 包装成与初始数据相同的行，初始数据显示时两者是同一个列表，过滤器要读这些行
				datas.addAll(disposeResult(list));
			}
		} catch (RuntimeException re) {
			// RuntimeExceptions pass through unchanged; checked exceptions from class loading or
			// gathering are wrapped.
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 对集合进行各个条件过滤
	private List proceedFilter(HttpServletRequest request) {
		List result = new LinkedList();
		// Filtering starts from initDatas; each filter gets its own config element and the
		// previous filter's output, so the result narrows step by step.
		result = initDatas;
		Iterator iter = filters.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			ProcessInstanceFilter filter = (ProcessInstanceFilter) entry
					.getKey();
			result = filter.filter(component, (Element) entry.getValue(),
					result, request);
		}
		return result;
	}

	/**
	 * 将数组中的数据封装到hashtable 中，键值为 “ActivityInstance”和“ProcessInstance”
	 */
	private List disposeResult(List list) {
		List result = new LinkedList();
		if (list == null || list.isEmpty())
			return result;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			// 数组中存两个对象：流程实例活动，流程实例
			Object object = iter.next();
			if (object instanceof Hashtable) {
				result.add(object);
			} else if (object instanceof Object[]) {
				// An array is read by position: index 0 is the activity instance, index 1 the
				// process instance.
				Object[] obj = (Object[]) object;
				Hashtable item = new Hashtable();
				item.put("ActivityInstance", obj[0]);
				item.put("ProcessInstance", obj[1]);
				result.add(item);
			} else if (object instanceof ProcessInstance) {
				// A bare process instance gives a row with no ActivityInstance key.
				Hashtable item = new Hashtable();
				item.put("ProcessInstance", object);
				result.add(item);
			}
		}
		return result;
	}

	public void disposeSpecialTd(Element td, int row, String type) {
		super.disposeSpecialTd(td, row, type);
	}

	/**
	 * 设置复选框的值，值与form实体的checked属性相同时选中
	 * 
	 * @param element
	 * @param row
	 */
	protected void disposeCheckBox(Element element, int row, String type) {
		String field = element.getAttribute("value");
		String name = element.getAttribute("name");
		Hashtable data = (Hashtable) datas.get(row);
		// name is taken off while getValue computes the value and set back afterwards, so getValue
		// runs without it on the element.
		element.removeAttribute("name");
		String value = getValue(data, element, field);
		element.setAttribute("value", value);
		element.setAttribute("name", name);
		Entity entity = ComponentHelper.getFormEntity(component);
		String attri = (String) entity.getAttributes().get("checked");
		// A box is checked only when the form entity's checked attribute equals this row's value
		// exactly; with no such attribute no box is checked.
		if (attri != null && attri.equals(value)) {
			element.setAttribute("checked", "checked");
		}
	}

	public List getActNames() {
		return actNames;
	}

	public void setActNames(List list) {
		actNames = list;
	}

}
