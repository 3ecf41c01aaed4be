/*
 * Runs one configured update statement after filling its template with quote-escaped attribute
 * values.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.telvalia.util.StringHelper;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLFormComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/*
 * 执行SQL语句.
 */
public class SQLAction extends Action {

	public void performAction(Element config, HttpServletRequest request,
			Map attrs) {
		// For a form component, the entity model's attributes replace the attrs passed in, so the
		// template is filled from the model and not from the caller's map.
		if(component instanceof HTMLFormComponent){
			// 实体型
			AdvancedSimpleEntity model = (AdvancedSimpleEntity) component
			.getModel();
			attrs = model.getAttributes();
		}
		String sql = config.getAttribute("sql");
		// 值中的单引号转义
		sql = StringHelper.replaceStr(escapeQuotes(attrs), sql);
		try {
			DBTools.excuteUpdate(sql);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 复制属性表,字符串值中的单引号转义
	 */
	private static Map escapeQuotes(Map attrs) {
		// A null map is returned as is and passed to replaceStr unchanged.
		if (attrs == null) {
			return attrs;
		}
		Map result = new HashMap();
		Iterator iter = attrs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object value = entry.getValue();
			if (value instanceof String) {
				value = ((String) value).replace("'", "''");
			}
			result.put(entry.getKey(), value);
		}
		return result;
	}
}
