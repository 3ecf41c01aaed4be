/*
 * On init, looks up an entity id for the request's activity using the element's templatename and
 * diversion attributes. If an id is found, the element is shown and the #former# and #compid#
 * placeholders in its onclick are filled with that id and the parent's name. Otherwise the element
 * is hidden.
 */
package com.telvalia.component;

import com.telvalia.util.WorkflowHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ActivityManager;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 用于前置告知单退回再生确认。
 * 将此模板针对退回类型进行实例化
 **/
public class FormerReturnForm extends HTMLBasicComponent {

	public FormerReturnForm(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	@Override
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		String id = getEntityId(request, e);
		if (id != null && !id.equals("")) {
			// Dropping the style attribute removes any display:none, so the element shows.
			element.removeAttribute("style");
			// 将实体id替换掉onclick中的#former#
			String onclick = element.getAttribute("onclick");
			// replace swaps every occurrence of the placeholder, not only the first.
			onclick = onclick.replace("#former#", id);
			// 设置退回用的表单组件id,以便修改
			String compid = parent.getName();
			onclick = onclick.replace("#compid#", compid);
			element.setAttribute("onclick", onclick);
		} else {
			element.setAttribute("style", "display:none");
		}
	}

	/**
	 * 得到前置告知单实体id
	 * 
	 * @throws Exception
	 * */
	private String getEntityId(HttpServletRequest request, Element e)
			throws Exception {
		String id = request.getParameter("activityID");
		String name = e.getAttribute("templatename");
		String type = e.getAttribute("diversion");
		return WorkflowHelper.getEntityByDiversionType(
				ActivityManager.getActivity(id), name, type);
	}

}
