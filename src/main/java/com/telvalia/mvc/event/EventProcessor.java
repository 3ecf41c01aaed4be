/*
 * Dispatches a named event for one component by finding the first <event> element with that name
 * under the component's element. It reads that element's actions attribute as a comma-separated
 * list and passes each name, in order, to an ActionFactory that shares the same component. An
 * event with no configuration is ignored. If an action is missing or throws, the exception
 * propagates and the actions after it do not run.
 */
package com.telvalia.mvc.event;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 事件处理器，根据事件的名称，使它对应的动作执行
 * 
 */
public class EventProcessor implements Serializable {
	private static final long serialVersionUID = 1L;
	// 组件
	private HTMLBasicComponent component;
	// 动作工厂
	private ActionFactory actionFactory;

	/**
	 * 事件处理构造函数，初始化属性
	 * 
	 * @param component
	 *            组件
	 */
	public EventProcessor(HTMLBasicComponent component) {
		this.component = component;
		// The factory is built around the same component, so event and action lookups search the
		// same XML element.
		this.actionFactory = new ActionFactory(component);
	}

	/**
	 * 根据事件名称，执行相关动作
	 * 
	 * @param event
	 *            事件名称
	 * @param request
	 *            HttpServletRequest对象
	 * @param attrs
	 *            事件中的数据键值对(Map类型)
	 */
	public void processEvent(String event, HttpServletRequest request, Map attrs) {
		// 根据事件名称找到对应的事件元素
		Element config = this.getEventElement(event);
		// 没有对应事件的，不做任何处理
		if (config == null) {
			// Events with no configuration are treated as a normal no-op, not as an error.
			return;
		}
		// 处理该事件
		this.doAction(config, request, attrs);
	}

	// 触发事件对应的动作
	private void doAction(Element config, HttpServletRequest request, Map attrs) {
		// 取出事件元素中的actions属性
		String actions = config.getAttribute("actions");
		// 将actions属性根据分隔符（,）变为字符串列表
		Iterator iter = Tools.stringToLinkedList(actions).iterator();
		// 遍历动作列表
		while (iter.hasNext()) {
			// 取到动作名称
			String action = (String) iter.next();
			// 根据动作名称执行动作
			this.actionFactory.doAction(action, request, attrs);
		}
	}

	// 根据事件名字，取得对应事件的配置
	private Element getEventElement(String event) {
		// 根据事件的名字将相应的事件取出
		List list = ExtendElement.findElementsByTagName(
				this.component.getElement(), "event", "name", event);
		// 如果没有找到说明不处理该事件
		if (list.size() == 0) {
			// Returning null here is what lets processEvent ignore an unconfigured event.
			return null;
		} else {
			// 配置中定义了很多个相同名字的事件，取第一个
			return (Element) list.get(0);
		}
	}
}
