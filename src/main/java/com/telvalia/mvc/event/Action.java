package com.telvalia.mvc.event;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 动作基类，动作的执行方法由具体的子类实现
 * 
 */
public abstract class Action {
	// 动作相关的组件
	protected HTMLBasicComponent component;

	/**
	 * 设置动作相关的组件
	 * 
	 * @param component
	 *            组件
	 */
	public void setComponent(HTMLBasicComponent component) {
		// Factories call this before performAction, so a subclass can rely on component being set
		// when it runs.
		this.component = component;
	}

	/**
	 * 执行动作
	 * 
	 * @param actionconfig
	 *            动作配置（xml）
	 * @param request
	 *            HttpServletRequest对象
	 * @param attrs
	 *            属性键值对
	 */
	public abstract void performAction(Element actionconfig,
			HttpServletRequest request, Map attrs);
}
