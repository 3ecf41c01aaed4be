/*
 * Narrows a linked list of entities to the children of one source entity. The "parentid" request
 * parameter selects entities of the type given by the component's "parentEntityType" attribute,
 * and the first of them is the source. The entities in infors whose parentid equals the source's
 * ID are kept.
 */
package com.telvalia.filter;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.LookFilter;
import com.syratra.user.User;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 使用parentid筛选联动列表
 * @see com.syratra.oa.LookFilter#filter(com.syratra.user.User, com.syratra.htmlcomponent.HTMLBasicComponent, java.util.List, javax.servlet.http.HttpServletRequest)
 */
public class LinkedTableEntityFilter implements LookFilter {

	public List filter(User user, HTMLBasicComponent component,List infors,HttpServletRequest request) {
		List result=new LinkedList();
		//取parentid参数
		String parentComponentParentID=request.getParameter("parentid");
		// Without the parameter the result is empty, not the unfiltered list.
		if(parentComponentParentID==null){
			return result;
		}
		Element element=component.getElement();
		//取父实体
		String parentEntityType=element.getAttribute("parentEntityType");
		EntityManager manager=EntityManager.getInstance();
		Collection sourceEntities=manager.getEntities(parentEntityType, "parentid",parentComponentParentID);
		// No source entity also yields an empty result.
		if(sourceEntities.isEmpty()){
			return result;
		}
		// When several entities match, only the first one the collection's iterator returns is
		// used.
		Entity sourceEntity=(Entity) sourceEntities.iterator().next();//源对象
		String sourceID=sourceEntity.getID();
		//遍历源对象entity列表下的entity，将parentid相等的加入结果集
		Iterator iter=infors.iterator();
		while(iter.hasNext()){
			Entity entity=(Entity) iter.next();
			String id=(String) entity.getAttributes().get("parentid");
			// The comparison starts from each entity's own parentid, so every entity in infors is
			// expected to have that attribute.
			if(id.equals(sourceID)){
				result.add(entity);
			}
		}
		return result;
	}

}
