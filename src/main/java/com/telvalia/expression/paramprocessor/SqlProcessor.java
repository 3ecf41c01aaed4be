/*
 * Runs a query taken from the sql attribute of the first PropertiesService element whose tag
 * matches the name parameter. Each #key# is replaced by the matching attribute value first. It
 * returns the first column of the first data row, or "" when no rows come back.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.syratra.PropertiesService;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

@SuppressWarnings("unchecked")
public class SqlProcessor implements ParamProcessor {

	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent hbc) {
		try {
			String name = (String) param.getParams().get("name");
			Element sqlElem = (Element) PropertiesService.getDocument()
					.getElementsByTagName(name).item(0);
			String sql = sqlElem.getAttribute("sql");
			Iterator iter = attribures.keySet().iterator();
			// 替换#key#为value
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String value = (String) attribures.get(key);
				// 转义值中的单引号
				if (value != null) {
					// Doubling quotes lets "where id='#id#'" with id O'B become "where id='O''B'".
					value = value.replace("'", "''");
				}
				// A null value clears its placeholder. Placeholders without a matching attribute
				// key stay in the SQL as written.
				sql = sql.replace("#" + key + "#", value != null ? value : "");
			}
			String[][] datas = DBTools.executeQueryWithTableHead(sql);
			// Row 0 holds the headers, so data exists only beyond it.
			if (datas.length > 1) {
				return datas[1][0];
			} else {
				return "";
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
