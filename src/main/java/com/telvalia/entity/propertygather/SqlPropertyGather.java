/*
 * Runs the SQL configured on the element, built against the request and the component, and returns
 * the first cell of the first data row under the element's name.
 */
package com.telvalia.entity.propertygather;

import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.HTMLSqlQueryModel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class SqlPropertyGather implements PropertyGather
{
	public Map gather(HttpServletRequest request, Element element, HTMLBasicComponent component, Hashtable attrs)
	{
		try
			{			
			Map result = new HashMap();
			// With a keyfield attribute, a missing key parameter or the value 选择 skips the query
			// and returns an empty map.
			if (element.hasAttribute("keyfield"))
			{
				String key = element.getAttribute("keyfield");
				String keyValue = request.getParameter(key);
				if (keyValue == null || keyValue.equals("选择"))
				{
					return result;
				}
			}

			List initSql = HTMLSqlQueryModel.getSqlConfig(element);			
			String[][] strings = null;
			List sqls = HTMLSqlQueryModel.getSqls(request, initSql, component);
			// A query runs only when the configuration yields a single SQL. With two or more SQLs
			// the result is an empty map.
			if (sqls.size() < 2)
			{
				String sql = (String) sqls.get(0);
				strings = DBTools.executeQueryWithTableHead(sql);
				// executeQueryWithTableHead puts the table head in row 0, so at least two rows are
				// needed before a value is put.
				if (strings != null && strings.length > 1)
				{					
					result.put(element.getAttribute("name"), strings[1][0]);
				}
				return result;
			}						
			return result;
		}
		catch (RuntimeException re)
		{
			throw re;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
