/*
 * Sums f_ynhql in l_sumgas for the project named by the project request parameter and returns the
 * sum under the element's name.
 */
package com.telvalia.entity.propertygather;

import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ProjectGasQuatityGather implements PropertyGather
{
	// 汇总指定工程项目下的用气量
	public Map gather(HttpServletRequest request, Element element, HTMLBasicComponent component, Hashtable attrs)
	{
		// Runtime exceptions are rethrown unchanged and checked ones are wrapped in
		// RuntimeException, so callers only ever see unchecked failures.
		try
			{
			Map result = new HashMap();

			String parentid = request.getParameter("project");
			if (parentid != null)
			{
				// Single quotes are doubled because the id is placed inside a quoted SQL string
				// literal.
				parentid = parentid.replace("'", "''");
			}
			String sql = "select sum(f_ynhql) from l_sumgas where parentid='" + parentid + "'";
			String strs[][] = DBTools.executeQueryWithTableHead(sql);
			// Row 0 is the table head, so a value is put only when a second row exists.
			if (strs.length > 1)
			{
				result.put(element.getAttribute("name"), strs[1][0]);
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
