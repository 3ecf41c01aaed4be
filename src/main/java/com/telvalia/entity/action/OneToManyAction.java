/*
 * Runs a set of configured processors once for each row of a one-to-many query. performAction
 * fills the findmanysql template from the one-side attributes and loads the matching many-side
 * rows. It then builds one Processor per process element and passes each row to callProcess. The
 * processors field carries state between these steps, so callProcess uses the list built by the
 * latest performAction call that returned rows.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.telvalia.util.StringHelper;
import com.syratra.dbtools.DBTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OneToManyAction extends Action {
	// 事件处理器
	private List processors = new LinkedList();

	public void performAction(Element config, HttpServletRequest request,
			Map attrs) {
		/*
		 * 1.从配置文件中得到查询多方的sql. 2.得到多方属性表集合. 3.创建所有处理. 4.对多方每一条触发处理.
		 */
		// 查询多方的sql
		String sql = config.getAttribute("findmanysql");
		// 替换sql中 字段的值,值中的单引号转义
		sql = StringHelper.replaceStr(escapeQuotes(attrs), sql);
		// 得到多方属性表集合
		List manyAttrs = getAttrs(sql);
		// 创建处理
		if (manyAttrs.size() > 0) {
			// Processors are built only when rows exist; with no rows the loop below does nothing
			// and the previous list stays in place.
			this.processors = createProcessors(config);
		}

		Iterator iter = manyAttrs.iterator();
		while (iter.hasNext()) {
			Map oneOfMany = (Map) iter.next();
			callProcess(attrs, oneOfMany, request);
		}
	}

	/**
	 * 调用事件处理.
	 */
	public void callProcess(Map one, Map oneOfMany, HttpServletRequest request) {
		Iterator iter = processors.iterator();
		while (iter.hasNext()) {
			Processor p = (Processor) iter.next();
			// Each processor checks its own condition, so several can run for the same row, in the
			// order they appear in the config.
			if (p.canDead(one, oneOfMany)) {
				p.process(one, oneOfMany, request);
			}
		}

	}

	/**
	 * 创建 所有处理.
	 */
	private List createProcessors(Element config) {
		List result = new LinkedList();
		NodeList list = config.getElementsByTagName("process");
		for (int i = 0; i < list.getLength(); i++) {
			Element elem = (Element) list.item(i);
			Processor p = new Processor(elem, component);
			result.add(p);
		}
		return result;
	}

	/**
	 * 复制属性表,字符串值中的单引号转义
	 */
	private static Map escapeQuotes(Map attrs) {
		if (attrs == null) {
			return attrs;
		}
		Map result = new HashMap();
		Iterator iter = attrs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object value = entry.getValue();
			if (value instanceof String) {
				// Doubling single quotes keeps a value inside its SQL string literal, e.g. O'Neil
				// becomes O''Neil; non-string values pass through unchanged.
				value = ((String) value).replace("'", "''");
			}
			result.put(entry.getKey(), value);
		}
		return result;
	}

	/**
	 * 执行sql,得到多方属性表集合
	 */
	private List getAttrs(String sql) {
		try {
			String datas[][] = DBTools.executeQueryWithTableHead(sql);
			return DBTools.arrayToHashtable(datas);
		} catch (Exception e) {
			// Any query failure is rethrown unchecked, with the filled SQL text in the message.
			throw new RuntimeException("sql错误:" + sql, e);
		}
	}
}
