package com.telvalia.model.block;

import com.telvalia.component.block.HTMLDatasBlockComponent;
import com.telvalia.component.format.FormatFactory;
import com.telvalia.reportforms.Reportforms;
import com.telvalia.reportforms.ReportformsFactory;
import com.telvalia.util.BatchQueryResult;
import com.telvalia.util.BatchSQLQuery;
import com.telvalia.util.ExpressionHelper;
import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 根据已有SQL语句，获取多个SQL语句，页面显示其中一个或几个合成数据
 */
public class HTMLSQLDatasBlockModel implements HTMLTableModel {
	// 获取的数据库的数据
	private List datas = new LinkedList();

	// 批量SQL查询对象
	private BatchQueryResult queryResult;

	// 对应的行相加处理
	private RowAddUp rowAddUp = new RowAddUp();

	// 对应的列相加处理
	private ColAddUp colAddUp = new ColAddUp();

	// 对应的列合计（就是直接累加每个格子的值）
	private ColSumUp colSumUp = new ColSumUp();

	// 页面组件
	private HTMLBasicComponent component = null;

	// 父实体主键ID：用来判断是否是新建
	private String parentId = "";

	// 从属档案主键ID：非新建时，用来获取已保存的数据
	private String id = "";

	// 是否是只读状态
	private String readOnly = "";

	// 保存用于修改（临时的可以修改的数据，这包括公式计算）
	private Hashtable tempDatas;

	// 动作类型
	private String action = "";

	// 做一个全局变量保存页面请求，方便内部直接获取
	private HttpServletRequest request = null;

	// 记录一下属性ID与自定义的名称之间的一一映射
	private Hashtable tempNames = new Hashtable();

	// 标记是否是第一次编辑画面，用来存入属性与名称的一一映射关系
	private boolean isInputTempName = true;

	/**
	 * Models the fields as persisting across requests, which is why service resets the totals on
	 * every render.
	 */
	public HTMLSQLDatasBlockModel() {
		// 临时的数据考虑用Hashtable
		tempDatas = new Hashtable();
	}

	/**
	 * 初始化模型，获取请求中的父实体ID、ID及只读标记
	 */
	public void init(HttpServletRequest request) throws Exception {
		parentId = request.getParameter("parentid");
		id = request.getParameter("id");
		readOnly = request.getParameter("readonly");
	}

	/**
	 * 做各数据的初始化，每进来一次都要初始化数据
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.request = request;
		// Every render clears all row and column totals first; otherwise totals left from the
		// previous render would add to the new ones. Create mode reruns the queries; edit mode
		// keeps queryResult.
		rowAddUp.getValus().clear();
		colAddUp.getValues().clear();
		colSumUp.getValues().clear();
		if (isCreate()) {
			datas.clear();
			datas = getDatas();
			queryResult = new BatchQueryResult(datas);
		} else {
			datas = getDatas(id);
		}
		action = request.getParameter("action");
		if (action != null && action.equals("recreate")) {
			// After a recreate, no new name mappings are recorded, so tempNames keeps those from
			// the first render.
			isInputTempName = false;
		}
		if (action != null && action.equals("confirm")) {
			updateTempDatas(request);
		}
	}

	/**
	 * 新建状态获取对应的数据
	 */
	private List getDatas() {
		BatchSQLQuery query = new BatchSQLQuery(component, request);
		return query.getDatas();
	}

	/**
	 * 保存Reportforms内容
	 */
	private void saveReportforms() {
		if (isCreate()) {
			// A new report is stored under the ID of the parent component's entity, not under
			// parentId.
			String id = getReportId();
			ReportformsFactory.getInstance().insert(id, tempDatas);
		} else {
			ReportformsFactory.getInstance().update(this.id, tempDatas);
		}
	}

	/**
	 * 在新建的时候获取对应的档案ID
	 * 
	 * @return 对应新建的档案主键ID
	 */
	private String getReportId() {
		Entity entity = (Entity) ((HTMLDatasBlockComponent) component).getTableBlockComponent().getParent().getModel();
		return entity.getID();
	}

	/**
	 * 根据页面改动过后的数据更新临时数据
	 */
	private void updateTempDatas(HttpServletRequest request) {
		for (Iterator iter = tempDatas.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			String newValue = request.getParameter(key);
			if (newValue != null) {
				tempDatas.put(key, newValue);
			}
		}
	}

	/**
	 * 判断是否是新建
	 * 
	 * @return 如果请求中带有parentid，则为新建
	 */
	private boolean isCreate() {
		// Create mode whenever the parentid parameter is present at all, even when empty;
		// otherwise saved data is read by id.
		if (parentId != null) {
			return true;
		}
		return false;
	}

	/**
	 * 通过id获取已保存的数据，用来回显已有的数据
	 */
	private List getDatas(String id) {
		List result = new LinkedList();
		Reportforms report;
		report = ReportformsFactory.getInstance().getReportforms(id);
		// In edit mode datas holds exactly one map of saved values, which getShowData(row, col)
		// reads at index 0.
		result.add(report.getAttributes());
		return result;
	}

	/**
	 * 设置表格中每个单元格显示的内容 并把显示的数据记录到tempDatas中
	 * 
	 * @param td
	 *            对应的单元格
	 * @param doc
	 *            src.xml对应的文件
	 * @param row
	 *            行坐标
	 * @param col
	 *            列坐标
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		String data = getShowData(td, row, col);
		String name = td.getAttribute("name");
		// tempDatas is keyed by the cell's own name attribute.
		tempDatas.put(name, data);
		setTdValue(td, data, row, col);
	}

	/**
	 * 根据输入类型不同设置表格的值属性
	 * 
	 * @param td
	 *            单元格标签
	 * @param data
	 *            对应的显示数据
	 * @param row
	 *            行索引
	 * @param col
	 *            列索引
	 */
	private void setTdValue(Element td, String data, int row, int col) {
		if (isRead()) {
			ExtendElement.removeChilds(td);
			Node node = td.getOwnerDocument().createTextNode(data);
			td.appendChild(node);
		} else {
			Node node = td.getFirstChild();
			// Node type 1 means the cell holds an input element; any other first child has its
			// text replaced.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) node;
				// getInputValue must run before the rename below, because it reads the original
				// name for tempNames and rowAddUp.
				data = getInputValue(data, e, row, col);
				data = FormatFactory.getInstance().format(data, e);
				e.setAttribute("value", data);
				e.setAttribute("name", new StringBuilder().append(row).append("row").append(col).append("col")
						.toString());
			} else {
				ExtendElement.replaceElementContext(td, data);
			}
		}
	}

	/**
	 * 根据公式标记以及行列相加标记来处理数据
	 * 
	 * @param data
	 *            对应的文本框的值
	 * @param e
	 *            所在的文本框标签
	 * @param row
	 *            行索引
	 * @param col
	 *            列索引
	 * @return 需要显示到文本框内的数据
	 */
	private String getInputValue(String data, Element e, int row, int col) {
		if (isInputTempName) {
			String oldname = e.getAttribute("name");
			// Maps the original field name to its position name, e.g. "area" in row 1, column 2
			// gives "area" to "1row2col"; expressions are rewritten with this map.
			tempNames.put(oldname, new StringBuilder().append(row).append("row").append(col).append("col").toString());
		}
		String result = "0";
		// A coladdup cell shows the column sum since its last read and resets it; a colsumup cell
		// shows the running column total. Neither is added back into the column totals.
		if (e.hasAttribute("coladdup")) {
			result = new StringBuilder().append(colAddUp.getValue(col)).toString();
		} else if (e.hasAttribute("colsumup")) {
			result = new StringBuilder().append(colSumUp.getValue(col)).toString();
		} else {
			String exp = e.getAttribute("expression");
			if (exp != null && !exp.equals("")) {
				// Expressions see only the values of cells already processed in the same row.
				Map values = rowAddUp.getValus();
				User user = component.getPage().getLoginUser();
				result = ExpressionHelper.getExpressionValue(e, values, user, component);
				if (result.equals("0")) {
					// 结果为0时，改用自定义名称替换公式中的属性名
					exp = replaceExpUseNewName(exp);
					e.setAttribute("expression", exp);
					// 再次求一遍
					result = ExpressionHelper.getExpressionValue(e, values, user, component);
				}
			} else {
				result = data;
			}
			colAddUp.add(col, result);
			colSumUp.add(col, result);
		}
		String name = e.getAttribute("name");
		rowAddUp.add(name, result, row);
		return result;
	}

	/**
	 * 替换对应的属性名称 将公式中的档案属性ID换成自定义的编码ID(类似：1row1col)
	 * 
	 * @param exp
	 *            原来的公式表达式
	 * @return 用tempNames的方式替换后的新公式表达式
	 */
	public String replaceExpUseNewName(String exp) {
		for (Iterator iter = tempNames.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String name = (String) entry.getKey();
			String value = (String) entry.getValue();
			// replace takes the first argument literally and replaces every occurrence of each
			// token.
			exp = exp.replace(new StringBuilder().append("#attrname=").append(name).append("#").toString(),
					new StringBuilder().append("#attrname=").append(value).append("#").toString());
		}
		return exp;
	}

	private boolean isRead() {
		if (readOnly != null && readOnly.equals("readonly")) {
			return true;
		}
		return false;
	}

	/**
	 * 根据不同的状态获取不同的数据
	 * 
	 * @param td
	 *            单元格Elemen
	 * @param row
	 *            行索引
	 * @param col
	 *            列索引
	 * @return 对应显示的数据
	 */
	private String getShowData(Element td, int row, int col) {
		if (isCreate()) {
			return getShowData(td);
		}
		return getShowData(row, col);
	}

	/**
	 * 在新建的情况下通过条件获取对应的值
	 * 
	 * @param td
	 *            对应的数据Element
	 * @return 返回需要显示的数据
	 */
	private String getShowData(Element td) {
		String condition = td.getAttribute("condition");
		return queryResult.getShowData(condition);
	}

	/**
	 * 再次编辑的情况下获取对应的数据，需要获取该档案保存的数据
	 * 
	 * @param row
	 *            行索引
	 * @param col
	 *            列索引
	 * @return 返回需要显示的数据
	 */
	private String getShowData(int row, int col) {
		Hashtable ht = (Hashtable) datas.get(0);
		return (String) ht.get(new StringBuilder().append(row).append("row").append(col).append("col").toString());
	}

	/**
	 * 设置模型所在的组件，方便获取一些操作
	 * 
	 * @param component
	 *            组件
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * 确定时保存数据
	 * 
	 * @param c
	 *            页面组件
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		if (action != null && action.equals("confirm")) {
			saveReportforms();
		}
	}

	/**
	 * 表格列个数
	 */
	public int getColumnCount() {
		return 0;
	}

	/**
	 * 表格列名
	 */
	public String getColumnName(int col) {
		return null;
	}

	/**
	 * 表格行数
	 */
	public int getRowCount() {
		return 0;
	}

	/**
	 * 列类型
	 */
	public String getType(int col) {
		return null;
	}

	/**
	 * 条件
	 */
	public void setCondition(String condition) {
	}

	/**
	 * 该内部类主要用来做行相加处理
	 */
	private class RowAddUp {
		// 保存每行需要行相加的内容，用结构保存：（标签ID：相加的结果值）
		private Map rowAddUps = new HashMap();

		// 当前处理的行
		private int row = 0;

		RowAddUp() {
		}

		/**
		 * 判断是否换行，如果换行则需要清空Map
		 */
		private void processRow(int r) {
			// A new row index drops the stored values, so expressions never see another row; the
			// start row is 0.
			if (row != r) {
				row = r;
				rowAddUps.clear();
			}
		}

		/**
		 * 获取行上面要相加的数值（此值应该是一个字符串）
		 * 
		 * @param name
		 *            属性ID
		 * @param value
		 *            对应某列上面的值
		 * @param row
		 *            对应行
		 */
		public void add(String name, String value, int row) {
			processRow(row);
			double newValue = 0;
			try {
				// Non-numeric input counts as 0.
				newValue = Double.parseDouble(value);
			} catch (NumberFormatException e) {
			}
			String sOld = (String) rowAddUps.get(name);
			if (sOld != null) {
				Double oldValue = new Double(sOld);
				newValue += oldValue;
			}
			// Values are kept as strings, and repeated names in one row add up, e.g. "2.0" plus 3
			// gives "5.0".
			rowAddUps.put(name, "" + newValue);
		}

		/**
		 * 返回存储属性ID与某行上面值的map结构
		 * 
		 * @return 返回对应的key:value结构的Map
		 */
		public Map getValus() {
			return rowAddUps;
		}
	}

	/**
	 * 该内部类主要用来做列相加处理
	 */
	private class ColAddUp {
		// 保存每列需要相加的内容，用结构保存：（列索引：相加的结果值），取值之后就立即清零
		private Map colAddUps = new HashMap();

		ColAddUp() {
		}

		/**
		 * 相加
		 * 
		 * @param col
		 *            对应的列的索引
		 * @param value
		 *            对应要相加的值
		 */
		public void add(int col, String value) {
			double newValue = 0;
			try {
				newValue = Double.parseDouble(value);
			} catch (NumberFormatException e) {
			}
			Integer iCol = new Integer(col);
			Double oldValue = (Double) colAddUps.get(iCol);
			if (oldValue != null) {
				newValue += oldValue;
			}
			colAddUps.put(iCol, new Double(newValue));
		}

		/**
		 * 获取该列相加结果，并且将该列清零
		 * 
		 * @param col
		 *            对应的列索引
		 * @return 相加的结果，如果没有这个列则返回0
		 */
		public double getValue(int col) {
			Integer iCol = new Integer(col);
			Double value = (Double) colAddUps.get(iCol);
			// Reading resets the column to 0; e.g. cells 1, 2, then a total showing 3, then 4,
			// then a total showing 4.
			colAddUps.put(iCol, new Double(0));
			if (value == null) {
				return 0d;
			}
			return value;
		}

		public Map getValues() {
			return colAddUps;
		}
	}

	/**
	 * 该内部类主要用来做列合计处理
	 */
	private class ColSumUp {
		// 保存每列需要累加的内容，用结构保存：（列索引：相加的结果值）
		private Map colSumUps = new HashMap();

		ColSumUp() {
		}

		/**
		 * 相加
		 * 
		 * @param col
		 *            对应的列的索引
		 * @param value
		 *            对应要相加的值
		 */
		public void add(int col, String value) {
			double newValue = 0;
			try {
				newValue = Double.parseDouble(value);
			} catch (NumberFormatException e) {
			}
			Integer iCol = new Integer(col);
			Double oldValue = (Double) colSumUps.get(iCol);
			if (oldValue != null) {
				newValue += oldValue;
			}
			// Never reset by reading; only service clears it on each render.
			colSumUps.put(iCol, new Double(newValue));
		}

		/**
		 * 获取该列合计结果
		 * 
		 * @param col
		 *            对应的列索引
		 * @return 合计的结果，如果没有这个列则返回0
		 */
		public double getValue(int col) {
			Integer iCol = new Integer(col);
			Double value = (Double) colSumUps.get(iCol);
			if (value == null) {
				return 0d;
			}
			return value;
		}

		public Map getValues() {
			return colSumUps;
		}
	}
}
