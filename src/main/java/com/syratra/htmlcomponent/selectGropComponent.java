/*
 * Drives a group of radio buttons marked radiogrop=radiogrop and feeds the choice into the
 * enclosing form entity. init remembers the group name and the checked radio as default; service
 * reads the submitted value under that name, falls back to the default, and dispose stores it
 * under the resultname attribute and as checked before rerunning the entity's service and its
 * component's updateElement. updateElement then checks the matching radio and unchecks the rest.
 */
package com.syratra.htmlcomponent;

import com.telvalia.util.ComponentHelper;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.AdvancedSimpleEntity;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 
 * 单选框组件
 * 
 */

public class selectGropComponent extends ReplacableParameterComponent {
	private String value = new String();
	private Element ele;

	// 组名称
	private String riodName = new String();

	public selectGropComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		// 找到所有单选框
		Iterator iter = ExtendElement.findElements(e, "radiogrop", "radiogrop")
				.iterator();

		// 默认情况
		while (iter.hasNext()) {
			// With several radios, the last one seen sets the group name and, if checked, the
			// default; an empty group leaves the name empty and no default.
			Element elem = (Element) iter.next();

			// 第一次时查找默认值,记录下来
			if (elem.hasAttribute("checked"))
				ele = elem;
			// 名称
			riodName = elem.getAttribute("name");
		}
	}

	/**
	 * 服务
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		super.service(request, response);

		// 得到新值
		value = request.getParameter(riodName);

		// 如果无值时
		if ((value == null || value.equals("")) && ele != null) {
			// 假设有默认值
			value = ele.getAttribute("value");
		}

		// 将新值传给表单实体
		dispose(request, response);
	}

	/**
	 * 将页面的变化传给表单实体
	 * 
	 * @param request
	 * @param response
	 */
	private void dispose(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 还没有值，直接退出
		if (value == null || value.equals("")) {
			return;
		}

		// 得到更新的实体属性
		String name = this.getElement().getAttribute("resultname");

		// 得到父实体
		AdvancedSimpleEntity entity = (AdvancedSimpleEntity) ComponentHelper
				.getFormEntity(this);

		// 将新值放在实体中
		entity.getAttributes().put(name, value);

		// 如果是去掉radio
		String action = request.getParameter("action");

		// 查询，不作限定
		if (action != null && action.equals("search")) {
			// A search request drops the checked entry so the search is not limited by it;
			// otherwise the value is also stored under checked.
			entity.getAttributes().remove("checked");
		}

		// 去掉了已选，再更新时，忘了重新传回来
		else {
			entity.getAttributes().put("checked", value);
		}
		
		entity.service(request, response);
		entity.getComponent().updateElement();
	}

	protected void updateElement() throws Exception {
		super.updateElement();

		if (value == null || value.equals("")) {
			// 如果无值，而有默认值，则设置成默认值
			if (ele != null) {
				ele.setAttribute("checked", "checked");
			}
			return;
		}

		Iterator iter = ExtendElement.findElements(element, "radiogrop",
				"radiogrop").iterator();

		// 默认情况
		while (iter.hasNext()) {
			Element elem = (Element) iter.next();

			// 是指定的，找到
			if ((elem.getAttribute("value")).equals(value)) {
				// The matched radio becomes the new default, so a later request with an empty
				// value falls back to it.
				ele = elem;
				elem.setAttribute("checked", "checked");
			} else
				elem.removeAttribute("checked");
		}
	}
}
