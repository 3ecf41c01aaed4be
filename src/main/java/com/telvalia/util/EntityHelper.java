/*
 * Entity utilities. createEntities instantiates the EntityFinder class named by an element's
 * entityfind attribute and asks it for the entity. The other methods turn entity collections into
 * comma-separated ID strings or "id:type" strings, look up entities by type for each ID in a list,
 * clone entities, and delete them one by one.
 */
package com.telvalia.util;

import com.telvalia.entity.entityfinder.EntityFinder;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLPage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 有关entity的帮助类
 *
 */
public class EntityHelper
{
	/**
	 * 用element的entityfind属性指定的EntityFinder类查找实体
	 */
	public static Entity createEntities(HttpServletRequest request, Element element, HTMLBasicComponent component)
	{
		try
		{
			Entity entity;
			String ent = element.getAttribute("entityfind");
			if (ent != null && !ent.equals(""))
			{
				// 反射生成类,生成实体查询类
				String className = ent;
				// The named class needs a public no-argument constructor and must implement
				// EntityFinder; any failure, including a missing class, is rethrown as
				// RuntimeException.
				EntityFinder enfind = (EntityFinder) Class.forName(className).newInstance();
				entity = enfind.getEntity(request, element, component);

				return entity;
			}
			// An empty or missing entityfind attribute returns null rather than throwing.
			return null;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * 实体集合转换为ID串
	 * 
	 * @param iter
	 * @param idName
	 *            实体ID名称
	 * @return
	 */
	public static String entitiesToIDString(Iterator iter, String idName)
	{
		String result = "";
		while (iter.hasNext())
		{
			Entity entity = (Entity) iter.next();
			// 将ID加入
			result = result + entity.getAttributes().get(idName) + ",";
		}
		if (result.endsWith(","))
		{
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 根据id串获得实体
	 * 
	 * @param entityType
	 *            实体类型
	 * @param ids
	 *            id串
	 * @return
	 */
	public static List getEntities(String entityType, String ids)
	{
		List result = new LinkedList();
		Iterator iter = Tools.stringToLinkedList(ids).iterator();
		while (iter.hasNext())
		{
			String id = (String) iter.next();
			// The page is read from the ThreadLocals.page thread-local and passed to
			// EntityManager. Every entity found is appended, so one ID can contribute several.
			HTMLPage page = (HTMLPage) ThreadLocals.page.get();
			result.addAll(EntityManager.getInstance().getEntities(entityType, "id", id, page));
		}
		return result;
	}
	
	/**
	 * 获得一个实体集合的副本，注意这个里边的实体不是被事务管理的
	 * @param entities
	 * @return
	 */
	public static List cloneEntities(List entities){
		List result=new LinkedList();

		Iterator iter=entities.iterator();
		while(iter.hasNext()){
			SimpleEntity entity=(SimpleEntity) iter.next();
			//克隆实体
			Entity nEntity=(Entity) entity.clone();
			result.add(nEntity);
		}
		
		return result;
	}
	
	/**
	 * 批量删除实体
	 * @param entities
	 */
	public static void deleteEntities(List entities){
		if(entities==null){
			return;
		}
		try{
			Iterator iter=entities.iterator();
			while(iter.hasNext()){
				SimpleEntity entity=(SimpleEntity) iter.next();
				// Entities are deleted in list order; the first exception stops the loop and is
				// rethrown as RuntimeException.
				entity.delete();
			}
		}
		catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 实体集合转换为实体字符串
	 * @param entities
	 * @return
	 */
	public static String entitiesToMaps(List entities){
		//id:type;id:type;
		LinkedList list=new LinkedList();
		
		Iterator iter=entities.iterator();
		while(iter.hasNext()){
			BasicEntity entity=(BasicEntity) iter.next();
			String etype=entity.getEntityType();
			String id=entity.getID();
			//id:type
			String value=id+":"+etype;
			list.add(value);
		}
		//id:type;id:type;
		return Tools.LinkedListTostring(list, ";");
	}
}
