/*
 * Writes configured values into the model or its related entities. For each return element it
 * picks the target entity, skips it when its conditions do not match, and chooses a source
 * attribute map. It then sets and formats each attr and updates the entity. setComponent caches
 * the model, so it must run before performAction; getEntity resolves the name this to the model
 * and other names through model.getEntity.
 */
package com.telvalia.entity.action;

import com.telvalia.component.format.FormatFactory;
import com.telvalia.mvc.event.Action;
import com.telvalia.util.ExpressionHelper;
import com.telvalia.util.StringHelper;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 写调用接口的返回值.
 */
public class WriteReturnValueAction extends Action {
	// 实体型
	private AdvancedSimpleEntity model;

	public void setComponent(HTMLBasicComponent component) {
		super.setComponent(component);
		// The model is cached here so every helper can use it without casting the component's
		// model again.
		model = (AdvancedSimpleEntity) component.getModel();
	}

	public void performAction(Element config, HttpServletRequest request,
			Map attrs) {
		NodeList nl = config.getElementsByTagName("return");

		// 对每个return属性
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			// 取出name属性
			String name = e.getAttribute("name");
			// 相关实体
			Entity entity = getEntity(name);
			// 得到配置文件中配置条件
			Map con = getCondition(e);
			// 实体与写入条件相同
			if (con.size() > 0 && !EntityManager.isSame(entity, con)) {
				continue;
			}
			// 得到配置的源头属性表
			Map temp = getSourceDataMap(e);
			// 写属性
			if (temp != null) {
				writeOneEntity(entity, e, request, temp);
			} else {
				writeOneEntity(entity, e, request, attrs);
			}
		}
	}

	/**
	 * 得到条件.
	 * 
	 * @param e
	 */
	public Map getCondition(Element e) {
		Map result = new HashMap();
		NodeList nl = e.getElementsByTagName("condition");
		for (int i = 0; i < nl.getLength(); i++) {
			Element ce = (Element) nl.item(i);
			String name = ce.getAttribute("name");
			String value = ce.getAttribute("value");
			// If a condition name is repeated, the last value is kept.
			result.put(name, value);
		}
		return result;
	}

	/**
	 * 如果配置文件中有关联属性,则得到关联属性表.
	 */
	private Map getSourceDataMap(Element elem) {
		if (!elem.hasAttribute("source")) {
			return null;
		}
		// 得到另一个关联对象
		String sourceName = elem.getAttribute("source");
		Entity entity = getEntity(sourceName);
		if (entity == null) {
			// An unknown source name yields null, which callers treat the same as having no
			// source.
			return null;
		}
		return entity.getAttributes();
	}

	/**
	 * 如果配置文件中有关联对象,需要得到该关联对象.
	 * 
	 * @param name
	 */
	private Entity getEntity(String name) {
		// 如果Name是this,则返回自身关联
		if (name.equals("this")) {
			return model;
		}
		// 如果name是真名, 则返回关联
		return model.getEntity(name);
	}

	/**
	 * 将返回值写入对象中.
	 */
	private void writeOneEntity(Entity entity, Element config,
			HttpServletRequest request, Map attrs) {
		try {
			User loginUser = (User) request.getSession().getAttribute(
					"loginUser");
			// 对配置文件下每个属性
			NodeList nl = config.getElementsByTagName("attr");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String name = e.getAttribute("name");
				String sourceName = e.getAttribute("sourcename");
				// Without a sourcename, the lookup key is the target attribute name itself.
				if (StringHelper.isNull(sourceName)) {
					sourceName = name;
				}
				// 计算表达式得到结果
				String value = new String();
				// Only expressions read from the given attrs. Without an expression the value
				// comes from the source entity's attributes under sourcename when one was
				// configured, otherwise from the model's attributes.
				if (e.hasAttribute("expression")) {
					// 计算表达式,得到返回值
					value = ExpressionHelper.getExpressionValue(e,
							attrs, loginUser, component);
				} else {
					// 否则从上下文中得到返回值
					Map sourceAttrs = getSourceDataMap(config);
					// getSourceDataMap runs again for each attr, so the source entity is looked up
					// once per attribute.
					value = (String) (sourceAttrs != null ? sourceAttrs : model
							.getAttributes()).get(sourceName);
				}

				// 格式化值
				value = FormatFactory.getInstance().format(value, e);
				// 设置属性
				entity.getAttributes().put(name, value);
			}
			// 更新对象
			if (!config.hasAttribute("notupdate")) {
				entity.update();
			}
		} catch (Exception e) {
			// Any failure, including a failed update, is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
