/*
 * Supplies the parameter substitution step for BatchSQLQueryBase when the query is tied to a
 * component. Each SQL gets request parameters first, then the attributes of the nearest enclosing
 * form's entity if there is one. Last, the current month's first and last days replace
 * #MonthStartDay# and #MonthEndDay#.
 */
package com.telvalia.util;

import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.util.RequestHelper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 负责查询多条sql结果集中的数据
 * 该数据比BatchSQLQueryNotComponent中的查询多了一个功能，就是对#MonthStartDay#等类字符串的替换 
 *
 */
@SuppressWarnings("unchecked")
public class BatchSQLQuery extends BatchSQLQueryBase{

	
	private HTMLBasicComponent component;
	private HttpServletRequest request;

	public BatchSQLQuery(HTMLBasicComponent c, HttpServletRequest r) {
		component = c;
		request = r;
		// The component's own element is the config, so its datasqls child supplies the queries.
		setConfig(c.getElement());
	}

	/**
	 * 1、替换请求中传来的参数 2、替换实体中的值 3、替换#MonthStartDay#等字符串
	 */
	protected String replaceParams(String sql) {
		// 获得父form
		HTMLFormComponent comp = (HTMLFormComponent) ComponentHelper
				.getComponent(component, HTMLFormComponent.class);
		// 没有父form
		if (comp == null) {
			return replaceCalendar(RequestHelper.replaceParameter(request, sql));
		}

		// 替换请求中的参数
		String result = RequestHelper.replaceParameter(request, sql);

		// 获取实体中的属性
		Entity entity = (Entity) comp.getModel();
		Map attrs = entity.getAttributes();

		// 替换实体中的属性值
		result = StringHelper.replaceStr(attrs, result);

		result = replaceCalendar(result);
		return result;
	}

	private String replaceCalendar(String sql) {
		BSCalendar c = BSCalendar.startDayOfMonth();
		String dateStr = c.toString("yyyymmdd");
		// # is not a regex metacharacter, so replaceAll matches each marker literally and replaces
		// every occurrence.
		String result = sql.replaceAll("#MonthStartDay#", dateStr);
		
		c = BSCalendar.endDayOfMonth();
		dateStr = c.toString("yyyymmdd");
		result = result.replaceAll("#MonthEndDay#", dateStr);
		return result;
	}
}
