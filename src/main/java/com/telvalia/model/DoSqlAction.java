/*
 * Runs a named group of SQL updates from the properties document, filling placeholders from an
 * entity's attributes. doAction loads the entity named by the request's id, finds the first sql
 * element whose name matches the sql parameter, and executes its sentence elements in document
 * order; the first failing statement stops the run with a RuntimeException after earlier
 * statements have already been executed.
 */
package com.telvalia.model;

import com.telvalia.util.StringHelper;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.PropertiesService;
import com.syratra.dbtools.DBTools;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 执行sql，进行状态的统一转化
 *
 */
public class DoSqlAction implements Action {
	/**
	 * Set on each doAction and read by executeSql.
	 */
	private Entity entity = null;
	public void doAction(HttpServletRequest request) {
		String id = request.getParameter("id");
		entity = getEntity(id);
		String sqlName = request.getParameter("sql");
		Element sqlElem = getSqlElement(sqlName);
		if(sqlElem == null) {
			throw new RuntimeException("未在属性文件中找到sql=" + sqlName + "的配置");
		}
		executeSql(sqlElem);
	}

	private Element getSqlElement(String sqlName) {
		NodeList list = PropertiesService.getDocument().getElementsByTagName("sql");
		for (int i = 0; i < list.getLength(); i++) {
			Element elem = (Element)list.item(i);
			String name = elem.getAttribute("name");
			if(name != null && name.equals(sqlName)) {
				return elem;
			}
		}
		return null;
	}

	private Entity getEntity(String id) {
		return (Entity) EntityManager.getInstance().getObject(id);
	}

	private void executeSql(Element elem) {
		NodeList sentences = elem.getElementsByTagName("sentence");
		for (int i = 0; i < sentences.getLength();) {
			Element sentence = (Element) sentences.item(i);
			String sql = sentence.getAttribute("value");
			// When the id names no entity the statement runs with its placeholders unreplaced.
			if(entity != null) {
				sql = StringHelper.replaceStr(quoteValues(entity.getAttributes()), sql);
			}
			try {
				DBTools.excuteUpdate(sql);
				// i advances only after a successful update; a failure throws out of the loop.
				i++;
			} catch (Exception e) {
				throw new RuntimeException("执行sql:" + sql + "错误", e);
			}
		}
	}

	/**
	 * Doubles single quotes in String values, so O'Neil becomes O''Neil; entries with a null key
	 * or value are skipped and other types are copied unchanged.
	 */
	private Hashtable quoteValues(Map attributes) {
		Hashtable result = new Hashtable();
		for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object value = entry.getValue();
			if (entry.getKey() == null || value == null) {
				continue;
			}
			if (value instanceof String) {
				value = ((String) value).replace("'", "''");
			}
			result.put(entry.getKey(), value);
		}
		return result;
	}
	

}
