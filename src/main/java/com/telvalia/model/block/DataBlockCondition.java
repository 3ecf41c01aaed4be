/*
 * Splits a condition string on '.' via Tools.stringToLinkedList and sorts the pieces: key=value
 * pieces go into the conditions map, and a piece without '=' becomes the name.
 */
package com.telvalia.model.block;

import com.syratra.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 获取编辑框构造的条件
 */

public class DataBlockCondition {
	private Map conditions = new HashMap();
	private String name = "";

	public DataBlockCondition(String condition) {
		List list = Tools.stringToLinkedList(condition, '.');
		setConditionsAndName(list);
	}

	private void setConditionsAndName(List list) {
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String str = (String) iter.next();
			if (str.indexOf("=") != -1) {
				// Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
				int index = str.indexOf("=");
				String key = str.substring(0, index);
				String value = str.substring(index + 1, str.length());
				conditions.put(key, value);
			} else {
				name = str;
			}
		}
	}

	public Map getConditions() {
		return conditions;
	}

	public String getName() {
		return name;
	}
}
