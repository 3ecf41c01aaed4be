/*
 * Filters process instances by a development-type parameter whose query depends on a parent
 * parameter. When the parameter named by the element's name attribute is empty, "选择" or "全部", the
 * component element named by parentname is handed to the inherited nextFilter. Otherwise the child
 * of this element whose name equals the parent parameter's value supplies the SQL. The inherited
 * transferIDFilter keeps the rows matched by its result.
 */
package com.telvalia.filter;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.HTMLSqlQueryModel;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ProjectDevelopTypeFilter extends ProcessInstanceLevelFilter {
	private static Logger log = Logger
			.getLogger(ProjectDevelopTypeFilter.class);

	public List filter(HTMLBasicComponent component, Element elem, List list,
			HttpServletRequest request) {

		try {
			List result = new LinkedList();
			String praName = elem.getAttribute("name");
			String praValue = request.getParameter(praName);
			String parentName = elem.getAttribute("parentname");
			// 当属性值为空值，选择，全部时，执行父过滤器中的方法
			if (praValue == null || praValue.equals("") || praValue.equals("选择") || praValue.equals(
							"全部")) {
				List elems = ExtendElement.findElements(component
						.getElement(), "name", parentName);
				// Without a parent configuration there is nothing to delegate to, so the list
				// passes unfiltered.
				if (elems == null || elems.isEmpty())
					return list;
				elem = (Element) elems.get(0);
				result = nextFilter(component, elem, list,
						request);
				return result;
			} else {
				// 按父条件的取值找到对应的查询配置
				String parentValue = request.getParameter(parentName);
				List eles;
				// The parent parameter's current value selects which child query applies.
				eles = ExtendElement.findElements(
						elem, "name", parentValue);
				// No query for this parent value leaves the list unchanged.
				if (eles == null || eles.isEmpty())
					return list;
				else {
					// 得到sql
					List sqls = HTMLSqlQueryModel.getSqls(request, eles,
							component);
					log.debug("根据发展类别过滤:" + sqls.get(0));
					String[][] strs = DBTools.executeQueryWithTableHead((String) sqls.get(0));
					// 循环list
					result = transferIDFilter(strs,list);
					return result;
				}
			}
		}catch (RuntimeException re) {
            throw re;
        }catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
