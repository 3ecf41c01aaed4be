/*
 * Looks up exactly one entity using conditions built from the current attributes. It then links
 * that entity to the model under a configured attribute and lets the model take values from it.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.baseadapter.AdvancedSimpleEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 从数据库中搜索对象.
 */
public class SearchEntityAction extends Action {

	public void performAction(Element config, HttpServletRequest request,
			Map attrs) {
		// 查询条件
		Map cond = getCondition(config, attrs);
		String eType = config.getAttribute("entitytype");
		// 搜索结果
		Collection l = EntityManager.getInstance().getEntities(eType, cond, component.getPage());
		// 查询结果必须为一个
		if (l.size() != 1) {
			component.getPage().showError("alert('没有找到对象');");
			return;
		}
		// 找到查询结果
		String attrName = config.getAttribute("attr");
		Entity entity = (Entity)l.iterator().next();
		// 对象实体型
		AdvancedSimpleEntity model = (AdvancedSimpleEntity) component
				.getModel();
		// 关联结果
		model.setAssociateEntity(attrName, entity);
		// 根据源头,设置相关值
		model.dealOneSourceByAttr(attrName, entity);
	}

	// 得到搜索条件
	private Map getCondition(Element config, Map attrs) {
		Map result = new HashMap();
		NodeList nl = config.getElementsByTagName("attr");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String name = e.getAttribute("name");
			String sourceName = e.getAttribute("sourcename");
			// Each attr element maps a key of attrs (name) to a search field (sourcename); a
			// missing key gives a null condition value.
			String value = (String) attrs.get(name);
			result.put(sourceName, value);
		}
		return result;
	}
}
