/*
 * Wraps one process element. canDead evaluates its optional condition against the merged one-side
 * and many-side attributes. process computes its temporary attributes, then runs each listed
 * executeaction through an ActionFactory bound to the same component. When the maps are merged,
 * many-side keys override equal one-side keys.
 */
package com.telvalia.entity.action;

import com.telvalia.component.format.FormatFactory;
import com.telvalia.mvc.event.ActionFactory;
import com.telvalia.util.ExpressionHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 通过传入的配置文件节点,生成的触发器,用来组织事件的触发.
 */
class Processor {
	/**
	 * 一条配置. PROCESS
	 */
	Element config = null;
	/**
	 * 页面组件
	 */
	HTMLBasicComponent component = null;
	ActionFactory actionFactory = null;

	public Processor(Element config, HTMLBasicComponent component) {
		this.config = config;
		this.component = component;
		this.actionFactory = new ActionFactory(component);
	}

	/**
	 * 根据配置文件和两个属性表判断是否符合过滤判断
	 */
	public boolean canDead(Map one, Map oneOfMany) {
		// 得到判断条件
		String exp = config.getAttribute("condition");
		// 如果判断不存在的话,则为true.
		if (exp == null || exp.equals("")) {
			// DOM getAttribute returns an empty string for a missing attribute, so a process
			// without a condition always matches.
			return true;
		} else {
			// 表达式计算
			Map temp = new HashMap();
			temp.putAll(one);
			temp.putAll(oneOfMany);
			boolean con = ExpressionHelper.getLogicValue(component, temp, exp);
			if (con) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 找到事件后,调用触发事件执行
	 */
	public void process(Map one, Map oneOfMany, HttpServletRequest request) {
		// 1.得到触发事件
		// 获取临时变量
		Map tempAttrs = getMapAttrs(config, one, oneOfMany, request);
		NodeList list = config.getElementsByTagName("executeaction");
		for (int i = 0; i < list.getLength(); i++) {
			Element elem = (Element) list.item(i);
			// 动作名字
			String actionName = elem.getAttribute("name");
			String sendAttr = elem.getAttribute("sendattr");
			// 2.调用
			if (sendAttr.equals("one")) {
				Map temp = new HashMap();
				temp.putAll(one);
				temp.putAll(tempAttrs);
				actionFactory.doAction(actionName, request, temp);
			} else if (sendAttr.equals("many")) {
				Map temp = new HashMap();
				temp.putAll(oneOfMany);
				temp.putAll(tempAttrs);
				actionFactory.doAction(actionName, request, temp);
			}
		}

	}

	/**
	 * 得到有一值的临时属性
	 */
	private Map getMapAttrs(Element config, Map one, Map many,
			HttpServletRequest request) {
		Map result = new HashMap();
		Map temp = new HashMap();
		temp.putAll(one);
		temp.putAll(many);
		NodeList list = config.getElementsByTagName("tempattr");
		for (int i = 0; i < list.getLength(); i++) {
			Element elem = (Element) list.item(i);
			// The logged-in user is read from the session for each tempattr and passed to the
			// expression along with the merged maps.
			User loginUser = (User) request.getSession().getAttribute("loginUser");
			String name = elem.getAttribute("name");
			// 计算表达式得到值
			String value = ExpressionHelper.getExpressionValue(elem, temp,
					loginUser, component);
			// 值格式化
			value = FormatFactory.getInstance().format(value, elem);
			// Values are computed from the row maps only, so one tempattr cannot see another
			// tempattr computed earlier.
			result.put(name, value);
		}
		return result;
	}
}
