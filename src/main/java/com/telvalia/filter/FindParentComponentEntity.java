/*
 * Keeps the entities whose "parentid" attribute equals the ID of the entity modelling the parent
 * component.
 */
package com.telvalia.filter;

import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.LookFilter;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *由当前页面的数据所对应的Entity的ID的parentid与上级Entity的ID进行匹配，选取正确的上级名称。
 *
 */
public class FindParentComponentEntity implements LookFilter {
	/**
	 * 根据条件筛选上级企业名称
	 * @param user 用户
	 * @param component 页面控制
	 * @param infors 要筛选的实体列表
	 * @param request 请求
	 * @return List 符合条件的实体列表 
	 */
	public List filter(User user, HTMLBasicComponent component,List infors,HttpServletRequest request) {
		List result=new LinkedList();
		HTMLBasicComponent parentComp=component.getParent();
		// The parent component's model must be an Entity. Its ID is read once and compared with
		// every candidate.
		Entity entity =(Entity) parentComp.getModel();
		String id=entity.getID();
		Iterator iter=infors.iterator();
		while(iter.hasNext()){
			Entity ent=(Entity) iter.next();
			String parentid=(String) ent.getAttributes().get("parentid");
			// The comparison starts from the parent's ID, so an entity with no parentid attribute
			// just fails to match and is dropped.
			if(id.equals(parentid)){
				result.add(ent);
			}
		}
		return result;
	}

}
