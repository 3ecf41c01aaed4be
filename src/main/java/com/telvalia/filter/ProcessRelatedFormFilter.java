/*
 * Narrows a list of process-instance rows to those whose transfer id appears in the first column
 * of a form query's result. filter works on a copy of the list and returns it unchanged when the
 * request has no usable keyfield value. Otherwise it builds the form SQL through HTMLSqlQueryModel
 * and lets disposeSql append one clause per othercond child, each built by getConditionClause. It
 * then runs the query with its header row, and processFilter keeps the matching rows. Checked
 * failures are rethrown as RuntimeException.
 */
package com.telvalia.filter;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.HTMLSqlQueryModel;
import com.syratra.workflow.perform.ProcessInstance;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 根据表单查询，来过滤任务实例
 * 
 * 
 */
public class ProcessRelatedFormFilter implements ProcessInstanceFilter {

	/**
	 * 过滤
	 * 
	 * 
	 */
	public List filter(HTMLBasicComponent component, Element elem, List list,
			HttpServletRequest request) {
		try {
			// A fresh list, so the early return below never hands back the caller's list object
			// itself.
			List result = new LinkedList();
			result.addAll(list);
			// 如果有返回字段并且没有值，说明是流程综合查询
			if (elem.hasAttribute("keyfield")) {
				String key = elem.getAttribute("keyfield");
				String keyValue = request.getParameter(key);
				// "选择" is the placeholder of an unchosen select box, treated the same as an absent
				// parameter.
				if (keyValue == null || keyValue.equals("选择"))
					return result;
			}
			// 得到表单的sql
			List initSql = HTMLSqlQueryModel.getSqlConfig(elem);
			List sqls = HTMLSqlQueryModel.getSqls(request, initSql, component);
			// Only the first generated statement is used; any others are ignored.
			String sql = (String) sqls.get(0);
			sql = disposeSql(sql, elem, request, component);
			System.out.println("ProcessRelatedFormFilter sql:" + sql);
			// 执行后返回一个二维数组，第一行为表头
			String[][] strings = DBTools.executeQueryWithTableHead(
					sql);
			// 过滤
			result = processFilter(strings, result);
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	/**
	 * 过滤有关联的流程实例
	 * @param strings
	 * @param list
	 * @return
	 */
	private List processFilter(String[][] strings, List list){
		List result = new LinkedList();
		// Null or a header-only result yields an empty list, so every instance is dropped rather
		// than kept.
		if (strings == null
				|| strings.length < 2)
			return result;
		// Row 0 is the header. Output order follows query rows, and the contains check keeps a row
		// once even when its transfer id appears in several result rows.
		for (int j = 1; j < strings.length; j++) {
			// 循环流程实例,判断有没有表单保存的流程实例，有就选用
			Hashtable table;
			ProcessInstance pro;
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				table = (Hashtable) iter.next();
				pro = (ProcessInstance) table.get("ProcessInstance");
				if (pro.getTransferId().equals(strings[j][0])
						&& !result.contains(table))
					result.add(table);
			}
		}
		return result;
	}
	private String disposeSql(String sql, Element elem, HttpServletRequest request,
			HTMLBasicComponent component){
		String result = sql;
		NodeList nodes = elem.getElementsByTagName("othercond");
		if (nodes == null || nodes.getLength() == 0)
			return sql;
		Element e;
		String str;
		for(int i = 0; i < nodes.getLength(); i++){
			e = (Element)nodes.item(i);
			str = getConditionClause(e, request, component);
			if(str != null && !str.equals("")){
				// Example: "select id from t" plus clause "a > 1" becomes "select id from t where
				// a > 1". A second clause then adds " and b = 'x'". The test is a plain lowercase
				// substring search.
				if(result.indexOf("where") == -1)
					result += " where "+str;
				else result += " and "+ str;
			}
		}
		return result;
	}
	private String getConditionClause(Element e, HttpServletRequest request,
			HTMLBasicComponent component){
		String result = new String();
		// The connmark and value attributes name request parameters, not the values themselves.
		// kind is the name of an operator element elsewhere in the component.
		String kind = request.getParameter(e.getAttribute("connmark"));
		String value = request.getParameter(e.getAttribute("value"));
		if (kind == null || kind.equals("选择") || 
				value == null || value.equals("")) 
			return null;
		value = toSqlLiteral(value);
		// The first element in the component whose name equals kind holds the operator code (G,
		// GE, E, L, LE, NE) in its value attribute. An unknown code leaves result empty, and
		// disposeSql skips empty clauses.
		Element ele = (Element) ExtendElement.findElements(component.getElement(), "name",
				kind).get(0);
		String con = ele.getAttribute("value");
		if(con.equals("G"))
			result += e.getAttribute("field") + " > " + value;
		else if(con.equals("GE"))
			result += e.getAttribute("field") + " >= " + value;
		else if(con.equals("E"))
			result += e.getAttribute("field") + " = " + value;
		else if(con.equals("L"))
			result += e.getAttribute("field") + " < " + value;
		else if(con.equals("LE"))
			result += e.getAttribute("field") + " <= " + value;
		else if(con.equals("NE"))
			result += e.getAttribute("field") + " <> " + value;
		return result;
	}
	private static String toSqlLiteral(String value) {
		// Numeric text is emitted bare and trimmed, e.g. " 12.5 " becomes 12.5. Anything else is
		// quoted with inner quotes doubled, so O'Neil becomes 'O''Neil', and its original spacing
		// is kept.
		String trimmed = value.trim();
		try {
			new BigDecimal(trimmed);
			return trimmed;
		} catch (NumberFormatException ex) {
			return "'" + value.replace("'", "''") + "'";
		}
	}
}
