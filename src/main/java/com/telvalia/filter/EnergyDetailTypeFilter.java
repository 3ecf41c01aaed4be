/*
 * Filters process entries by a detailed energy-use type taken from the request parameter named by
 * the element's "name" attribute. When a real value is given, a query collects parent ids for that
 * type, and transferIDFilter keeps the entries whose transfer id matches. Otherwise the element
 * named by "parentname" is looked up inside the component's element and handed to nextFilter.
 */
package com.telvalia.filter;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * 用能详细类型过滤
 *
 */
public class EnergyDetailTypeFilter extends ProcessInstanceLevelFilter {
	/**
	 * 日志对象
	 */
	private static Logger log = Logger.getLogger(EnergyDetailTypeFilter.class);

	public List filter(HTMLBasicComponent component, Element element, List list, HttpServletRequest request) {
		try {
			List result = new LinkedList();
			String praName = element.getAttribute("name");
			// 获取参数对应的值
			String praValue = request.getParameter(praName);

			// Empty, "选择" and "全部" all count as no selection and fall through to the parent
			// element.
			if (praValue != null && !praValue.equals("") && !praValue.equals("选择") && !praValue.equals("全部")) {
				// Single quotes are doubled so the value stays inside the SQL literal. (+) is
				// Oracle outer-join syntax on t_xmlxshq.
				String sql = "select t_xmlxshq.parentid from l_sumgas,"
						+ "t_xmlxshq where t_xmlxshq.id(+)=l_sumgas.parentid and l_sumgas.f_typedetail='"
						+ praValue.replace("'", "''") + "'";
				log.debug("用能详细类型过滤:" + sql);
				// Row 0 holds the column heads, which transferIDFilter skips by starting at row 1.
				String[][] strs = DBTools.executeQueryWithTableHead(sql);
				result = transferIDFilter(strs, list);
			} else {
				String parentname = element.getAttribute("parentname");
				List elems = ExtendElement.findElements(component.getElement(), "name", parentname);
				if (elems != null && !elems.isEmpty()) {
					Element parent = (Element) elems.get(0);
					result = nextFilter(component, parent, list, request);
				} else {
					// With no parent element the input list itself is returned, not a copy.
					return list;
				}
			}
			return result;
		} catch (RuntimeException re) {
			// Checked exceptions are wrapped so the method keeps the interface signature.
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}
}
