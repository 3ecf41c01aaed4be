/*
 * Builds a search form from a form template and turns the submitted values into an SQL condition
 * for a table component. A request carrying a form parameter loads that form's search="true"
 * elements and their database column types, then initElement clones a text, number or date input
 * block for each one. A later request without form reads those inputs back, joins them into one
 * condition and hands it to the model of the table found through compid in init. The form-less
 * path therefore relies on searchElements and fieldAndTypes left on this instance by an earlier
 * form request.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HTMLSearchComponent extends HTMLBasicComponent {

	/**
	 * Table component whose model receives the built condition; resolved in init from the compid
	 * request parameter.
	 */
	private HTMLTableComponent component = null;

	private static final String[] TEXT = { "varchar", "varchar2", "char", "text" };

	private static final String[] NUMBER = { "number", "float", "int", "long", "double", "decimal" };

	private static final String[] DATE = { "date", "timestamp", "time" };

	/**
	 * Column name to database type name, from DBTools.getDataTypes for the form's name attribute;
	 * keys may be upper or lower case, hence the two lookups below.
	 */
	private Hashtable fieldAndTypes = null;

	private LinkedList searchElements = null;

	/**
	 * Empty string when no field was filled in; null until the first form-less request.
	 */
	private String condition = null;// 查询条件

	static {// 如果想要使用二分法查找的话一定要排序
		// Arrays.binarySearch only works on sorted arrays, so all three type lists are sorted once
		// before any lookup.
		Arrays.sort(TEXT);
		Arrays.sort(NUMBER);
		Arrays.sort(DATE);
	}

	public HTMLSearchComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	protected void initElement() throws Exception {
		Element imp = (Element) element.getElementsByTagName("implement").item(0);
		Element e;
		String attriName;
		String cname;
		Element node;
		String type;
		for (int i = 0; i < searchElements.size(); i++) {
			e = (Element) searchElements.get(i);
			attriName = e.getAttribute("name");
			// Upper-case key first, then lower case; if neither exists the lookup is null and
			// toLowerCase throws NullPointerException. Any type in neither TEXT nor NUMBER, e.g.
			// "clob", gets the date block, and cloneNode(true) copies the whole block so the
			// template stays usable for the next field.
			if (fieldAndTypes.get(attriName.toUpperCase()) != null)
				type = ((String) fieldAndTypes.get(attriName.toUpperCase())).toLowerCase();
			else
				type = ((String) fieldAndTypes.get(attriName.toLowerCase())).toLowerCase();
			// 通过类型确定不同的操作方法
			if (Arrays.binarySearch(TEXT, type) >= 0)
				node = (Element) element.getElementsByTagName("text").item(0).cloneNode(true);// 文字型
			else if (Arrays.binarySearch(NUMBER, type) >= 0)
				node = (Element) element.getElementsByTagName("number").item(0).cloneNode(true);// 数字型
			else
				node = (Element) element.getElementsByTagName("date").item(0).cloneNode(true);// 日期
			// 在数据库中名字以英文显示,因此在此进行中文替换
			imp.appendChild(node);
			// context
			cname = e.getAttribute("cname");
			// The cloned block's context element gets the field's cname as its content, so the
			// label shows that text instead of the column name.
			Element ne = (Element) node.getElementsByTagName("context").item(0);
			ExtendElement.replaceElementContext(ne, getPage().getDocument().createTextNode(cname));
			// 赋input的name
			if (Arrays.binarySearch(TEXT, type) >= 0) {// text的处理
				// A text field has one input, the element marked condition="true", named exactly
				// after the column so service can read it with getParameter(name).
				Element ee = (Element) ExtendElement.findElements(node, "condition", "true").get(0);
				ee.setAttribute("name", e.getAttribute("name"));
			} else {// number 和date的处理
				// Number and date fields get a range: for column AMOUNT the inputs become
				// AMOUNT.start and AMOUNT.end, the names service looks up.
				Element ee = (Element) ExtendElement.findElements(node, "start", "true").get(0);
				ee.setAttribute("name", attriName.concat(".start"));
				ee = (Element) ExtendElement.findElements(node, "end", "true").get(0);
				ee.setAttribute("name", attriName.concat(".end"));
			}

		}
		// 清楚template模板
		Element template = (Element) element.getElementsByTagName("template").item(0);
		// Removed only after the loop because every clone above is taken from it; this keeps the
		// raw blocks out of the rendered page.
		Node tempParent = template.getParentNode();
		tempParent.removeChild(template);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String formName = request.getParameter("form");
		if (formName == null) {// 点击查询按钮时
			this.condition = "";
			String type;
			Iterator an = searchElements.iterator();
			while (an.hasNext()) {
				Element e = (Element) an.next();
				String name = e.getAttribute("name");
				if (fieldAndTypes.get(name.toUpperCase()) != null)
					type = (String) fieldAndTypes.get(name.toUpperCase());
				else
					type = (String) fieldAndTypes.get(name.toLowerCase());
				// A non-blank text value becomes a like clause with single quotes doubled, e.g.
				// TITLE=" O'Neil " gives " and TITLE like '%O''Neil%'"; blank or missing values
				// add nothing.
				if (Arrays.binarySearch(TEXT, type.toLowerCase()) >= 0) {
					String value = request.getParameter(name);
					if (value != null)
						value = value.trim();
					if (value == null || value.equals("")) // 如果该项目没有内容时检测下一个
						continue;
					// 单引号转义，避免拼接出错误的SQL
					this.condition += " and " + name + " like '%" + value.replace("'", "''") + "%'";
				} else {
					// Every other type yields up to two bounds, each only when non-blank:
					// AMOUNT.start=10 and AMOUNT.end=20 give " and AMOUNT>='10' and AMOUNT<='20'".
					String startValue = request.getParameter(name.concat(".start"));
					if (startValue != null)
						startValue = startValue.trim();
					if (startValue != null && !startValue.equals(""))
						this.condition += " and " + name + ">='" + startValue.replace("'", "''") + "'";
					String endValue = request.getParameter(name.concat(".end"));
					if (endValue != null)
						endValue = endValue.trim();
					if (endValue != null && !endValue.equals(""))
						this.condition += " and " + name + "<='" + endValue.replace("'", "''") + "'";
				}
			}
			// Each clause starts with " and ", so dropping the first leaves e.g. "TITLE like '%x%'
			// and AMOUNT>='10'"; with no clauses the condition stays "".
			this.condition = (this.condition).replaceFirst(" and ", "");
			((HTMLTableModel) component.model).setCondition(this.condition);
			getPage().close();

		} else {// 打开查询页面时，根据表单初始化控件
			TemplateManager manager = (TemplateManager) ManagerGroup.getManagerGroup().getManager("template");
			Template t = manager.getTemplateByName(formName);
			// The first form element supplies both the search="true" elements and, through its
			// name attribute, the table whose column types are read; initElement needs both to be
			// set first.
			Document document = t.getDocument(); // 取得表单的Template文件
			// 取得search元素
			searchElements = ExtendElement.findElements((Element) document.getElementsByTagName("form").item(0), "search", "true");// 所有search元素
			// 取得元素的属性
			fieldAndTypes = (DBTools.getDataTypes(((Element) document.getElementsByTagName("form").item(0)).getAttribute("name")));
			// 初始化控件
			initElement();
		}
	}

	public String getCondition() {
		return this.condition;
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		// 取得子组件对象
		String compid = request.getParameter("compid");
		// compid must identify an HTMLTableComponent; its model is cast to HTMLTableModel in
		// service.
		component = (HTMLTableComponent) HTMLBasicComponent.getComponentByID(request, compid);
	}
}
