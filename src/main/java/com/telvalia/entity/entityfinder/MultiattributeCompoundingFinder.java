/*
 * Finds the first entity of the entitytype table matching the attrcond attribute after its #name#
 * placeholders are filled from request parameters; StringHelper.parseAttributes turns the filled
 * text into the attribute map passed to EntityManager.
 */
package com.telvalia.entity.entityfinder;

import com.telvalia.util.StringHelper;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.util.RequestHelper;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 可复合多属性名称查找实体
 * 
 * attrcond 为对该组态附加条件，其中的#参数#用请求参数替换，
 * 有未替换的参数时不查找
 * 
 */
public class MultiattributeCompoundingFinder implements EntityFinder {
	public Entity getEntity(HttpServletRequest request, Element element, HTMLBasicComponent component) {
		String entityType = element.getAttribute("entitytype");
		String attrCond = element.getAttribute("attrcond");
		String replacedCond = RequestHelper.replaceParameter(attrCond,
				request.getParameterMap(), false);
		// A remaining # is treated as an unfilled placeholder, so no query runs and null is
		// returned.
		if(replacedCond.indexOf('#')!=-1){
			return null;
		}
		Map map = StringHelper.parseAttributes(replacedCond);
		Collection coll = EntityManager.getInstance().getEntities(entityType,
				map, component.getPage());
		if (coll.isEmpty())
			return null;
		return (Entity) coll.iterator().next();
	}
}
