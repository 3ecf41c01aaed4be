package com.telvalia.entity.entityfinder;

import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 为组态找到entity
 * 
 */
public interface EntityFinder {
	/**
	 * 根据组态属性查找到组态中保存的数据
	 * 
	 * @param request
	 *            请求对象
	 * @param element
	 *            组态的属性
	 * @param component
	 *            查找数据对应的组态
	 * @return 查找到的数据
	 */
	public Entity getEntity(HttpServletRequest request, Element element,
			HTMLBasicComponent component);
}
