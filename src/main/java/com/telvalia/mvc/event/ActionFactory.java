/*
 * Runs named actions for one HTML component by reading their XML configuration from the
 * component's element. doAction finds the first <action> element with the given name, evaluates
 * its optional condition through ExpressionHelper, and then builds the class named in its class
 * attribute by reflection. The new instance gets the component before performAction runs. Each
 * call makes a fresh Action instance, so actions keep no state between runs, and the only shared
 * state is the component, whose element holds every lookup.
 */
package com.telvalia.mvc.event;

import com.telvalia.util.ExpressionHelper;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 动作工厂，为事件生成对应动作的实例，并执行相应的动作
 * 
 */
public class ActionFactory {
	/**
	 * Supplies the XML element that all lookups search and the context for conditions; each
	 * created action also receives it.
	 */
	private HTMLBasicComponent component;

	/**
	 * 动作工厂的构造函数，初始化属性
	 * 
	 * @param c
	 */
	public ActionFactory(HTMLBasicComponent c) {
		this.component = c;
	}

	/**
	 * 执行指定的动作
	 * 
	 * @param action
	 *            动作名称
	 * @param request
	 *            HttpServletRequest对象
	 * @param attrs
	 *            属性键值对
	 */
	public void doAction(String action, HttpServletRequest request, Map attrs) {
		// 根据动作名称得到对应的配置
		Element config = this.getConfig(action);
		// 取出动作执行的条件
		String exp = config.getAttribute("condition");
		// A missing or empty condition attribute means the action always runs.
		if (exp != null && !exp.equals("")) {
			// 判断条件是否满足
			boolean ok = ExpressionHelper.getLogicValue(this.component, attrs,
					exp);
			// A false condition skips the action silently, with no exception, so the caller cannot
			// tell a skipped action from one that ran.
			if (!ok) {
				return;
			}
		}
		// 创建动作的实例
		Action act = createAction(config);
		// The component must be set before performAction, because actions read it through the
		// protected field.
		act.setComponent(this.component);
		// 执行动作
		act.performAction(config, request, attrs);
	}

	// 根据动作的名称，得到对应的动作配置
	private Element getConfig(String action) {
		// 查找name属性等于action的名为action的元素
		List list = ExtendElement.findElementsByTagName(this.component
				.getElement(), "action", "name", action);
		// An unknown action name throws, unlike an unknown event in EventProcessor, which is
		// ignored. When names are duplicated, the first match in document order is used.
		if (list.size() == 0) {
			// 没有找到（说明没有对应的动作）
			throw new RuntimeException("事件对应的动作没有找到：" + action);
		} else {
			// 配置中定义了很多动作后，取出name属性等于action的动作配置
			return (Element) list.get(0);
		}
	}

	// 根据配置创建动作的实例
	private Action createAction(Element config) {
		// 取出动作配置的类型（类名称）
		String className = config.getAttribute("class");
		// The class needs a public no-argument constructor. Each reflective failure is rethrown as
		// a RuntimeException that keeps only the class name. A class that is not an Action fails
		// at the cast with a ClassCastException, which is not caught here.
		try {
			// 生成类的实例
			return (Action) Class.forName(className).newInstance();
		} catch (InstantiationException e) {
			// 没有无参构造器
			throw new RuntimeException("动作类没有默认构造函数：" + className);
		} catch (IllegalAccessException e) {
			// 构造器权限不够
			throw new RuntimeException("动作类不能构造：" + className);
		} catch (ClassNotFoundException e) {
			// 配置的动作类在classpath中没有找到
			throw new RuntimeException("动作类没有找到：" + className);
		}
	}

	/**
	 * 查看配置中是否有对应的动作
	 * 
	 * @param actionName
	 *            动作名称
	 * @return true 动作存在/false 动作不存在
	 */
	public boolean hasAction(String actionName) {
		// Unlike getConfig, this lookup gives no tag name, so it matches on the name attribute
		// alone.
		LinkedList actions = ExtendElement.findElements(component.getElement(),
				"name", actionName);
		// Both null and an empty list count as no match.
		if (actions == null || actions.isEmpty()) {
			return false;
		}
		return true;
	}
}
