/*
 * Helpers around workflow process and activity instances. Validity checks require a transfer, a
 * first activity and resolvable activity definitions, and clearInvalidProcess deletes every
 * process that fails them. Entity lookup goes from an activity's template name to the template
 * form's entitytype and to the entity id the transfer records for that activity. Variants search
 * backward along predecessors or across a whole process, and other helpers read property paths by
 * reflection or walk predecessors to check diversion types.
 */
package com.telvalia.util;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.DiversionDef;
import com.syratra.workflow.perform.InvalidActivityInstanceException;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferInstance;
import com.syratra.workflow.support.FormTransferInstance;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.w3c.dom.Element;

/**
 * 工作流帮助类
 */
public class WorkflowHelper {

	static Logger log = Logger.getLogger(WorkflowHelper.class);
	
	public static List filterInstance(List datas){
		return datas;
	}
	
	
	/**
	 * The definition must resolve: a null definition and an InvalidActivityInstanceException both
	 * give false.
	 */
	public static boolean checkActivityins(ActivityInstance activity){
		try{
			if(activity.getDefine()==null)
				return false;
		}catch (InvalidActivityInstanceException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * The checks stop at the first failure: a null process, a missing transfer, any activity with
	 * an unresolved definition, or no first activity.
	 */
	public static boolean checkProcessIns(ProcessInstance process){
		if(process==null){
			return false;
		}
		if(process.getTransfer()==null){
			return false;
		}
		Iterator iter = process.getActivities().iterator();
		while(iter.hasNext()){
			ActivityInstance ai = (ActivityInstance) iter.next();
			if(!checkActivityins(ai)){
				return false;
			}
		}
		if(process.getFirstActivity()==null){
			return false;
		}
		return true;
	}
	
	/**
	 * 获取template
	 * @param curActivity 当前节点
	 * @return template
	 */
	public static String getTemplateName(ActivityInstance curActivity) {
		// Requires a resolvable definition; the template name is the name attribute of its
		// extended attributes.
		return curActivity.getDefine().getExtendsAttributes().getAttribute("name");
	}

	/**
	 * 获得流程实例实体,沿前一个活动逐个向前查找模板名相同的活动
	 * @param activity 当前活动
	 * @param curTemplateName 当前活动的模板名
	 * @return 流程实例实体
	 * @throws Exception 
	 * @throws RemoteException 
	 */
	public static Entity getForeEntity(ActivityInstance activity, String curTemplateName)
			throws RemoteException, Exception {
		// 当前活动的前一个活动
		ActivityInstance temp = activity.getForeActivityInstance();
		// Walks backward through predecessors and returns the entity of the nearest one with the
		// same template name, or null when the chain ends; curTemplateName must be non-null
		// because equals is called on it.
		while (temp != null) {
			try{
				// 前一个活动的模板名
				String foreTemplateName = getTemplateName(temp);
				log.debug("cur template:" + curTemplateName + ", fore template:" + foreTemplateName);
				// 如果模板名相同，则获取前一个活动的实体
				if (curTemplateName.equals(foreTemplateName)) {
					Entity entity = getEntity(temp);
					log.debug("get entity:" + entity);
					return entity;
				}
			}catch(InvalidActivityInstanceException e){
				// An activity with an invalid definition is logged and skipped, and the walk
				// continues past it.
				e.printStackTrace();
				log.debug("invalid activity:" + temp.getDefid());
			}
			// 继续向前查找，直到没有前一个活动或找到相同模板
			temp = temp.getForeActivityInstance();
			if (temp != null) {
				log.debug("fore activity:" + temp.getDefid());
			}
		}
		return null;
	}
	/**
	 * 从所有的活动中获得流程实例实体
	 * @param activity 当前活动
	 * @param curTemplateName 当前活动的模板名
	 * @return
	 * @throws Exception 
	 * @throws RemoteException 
	 */
	public static Entity getEntityFromAllActivities(ActivityInstance activity,
			String curTemplateName) throws RemoteException, Exception {
		return getEntity(activity.getProcess(), curTemplateName);
	}
	/**
	 * 在当前流程实例的所有活动中查找，获取第一个模板与curTemplateName相同的活动的实体
	 * @param process 流程实例
	 * @param curTemplateName 查找的模板名
	 * @return
	 * @throws RemoteException 
	 * @throws Exception 
	 */
	public static Entity getEntity(ProcessInstance process,	String curTemplateName) throws RemoteException, Exception {
		// 获取当前流程实例的所有活动
		Set set = process.getAllActivities();
		// When several activities share the template, the set's iteration order decides which
		// entity is returned; an activity whose definition cannot be read stops the search with an
		// exception.
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			ActivityInstance temp = (ActivityInstance) iter.next();
			String foreTemplateName = getTemplateName(temp);
			// 如果模板名相同，则获取该活动的实体
			if (curTemplateName.equals(foreTemplateName)) {
				return getEntity(temp);
			}
		}
		return null;
	}
	
	/**
	 * 获得当前活动对应的实体
	 * 首先获得当前活动的模板名，通过模板名获得模板对象，解析"entitytype"属性值，即要查找实体的类型
	 * 然后得到流程对象transfer，获得当前步的实体id，所以最后得到对应的实体
	 * @param curActivity 当前活动
	 * @return 实体
	 * @throws RemoteException 
	 * @throws Exception 
	 */
	public static Entity getEntity(ActivityInstance curActivity) throws RemoteException, Exception {
		// 单表单流程各步的实体就是transfer本身
		if (curActivity.getProcess().getTransfer() instanceof FormTransferInstance)
			return (Entity) curActivity.getProcess().getTransfer();
		// 获得模板名
		String templateName = getTemplateName(curActivity);
		log.debug("templateName:" + templateName);
		// 通过模板名获得模板,为了获得entityType属性值
		Template template = TemplateManager.getInstance().getTemplateByName(
				templateName);
		// The entity type comes from the entitytype attribute of the template's first form
		// element, so the template must contain one.
		Element element = (Element) template.getDocument()
				.getElementsByTagName("form").item(0);
		// 实体类型名称
		String entitytype = element.getAttribute("entitytype");
		// 获得实体id
		String id = getEntityId(curActivity);
		// The id is null when the process has no transfer or the transfer returns no id for this
		// activity; the database lookup is then skipped.
		if (id == null) {
			log.warn("activity no entity id:" + curActivity.getId());
			return null;
		}
		log.debug("entity id:" + id);
		log.debug("entity type:" + entitytype);
		// p stays null, so getEntities always receives a null page.
		HTMLPage p = null;
		log.debug("page:" + p);
		// 在数据库中，查找对应实体实例
		Collection col = EntityManager.getInstance().getEntities(entitytype,
				"id", id,p);
		// Only the first entity in the result is used; a null or empty result is logged with the
		// activity, process and transfer ids and gives null.
		if (col != null && !col.isEmpty()) {
			Entity entity = (Entity) col.iterator().next();
			// 返回实体实例
			return entity;
		} else {
			log.warn("not found entity, id=" + id + ", entitytype=" + entitytype
					+ ", template=" + templateName + ", activity="
					+ curActivity.getId() + ", activityName="
					+ curActivity.getName() + ", process="
					+ curActivity.getProcess().getId() + ", tansfer="
					+ curActivity.getProcess().getTransferId());
			return null;
		}
	}

	/**
	 * 获得当前活动的实体id，即当前流程实例transfer的entityid
	 * @param curActivity 当前活动
	 * @return 当前实体id
	 */
	public static String getEntityId(ActivityInstance curActivity) {
		// 获得ActivityInstance的id
		String activityId = curActivity.getId();
		// 通过流程对象，按活动实例id获得对应步的实体id；没有transfer的流程找不到实体
		TransferInstance transfer = curActivity.getProcess().getTransfer();
		// A process without a transfer yields null instead of throwing, and callers read that as
		// no entity.
		String id = transfer == null ? null : transfer.getEntityId(activityId);
		if (id == null) {
			log.warn("activity no entity:" + curActivity.getId());
		}
		return id;
	}
	
	public void clearInvalidProcess(Map attrs){
		String hql="from ProcessInstance";
		// Uses the Hibernate session bound to the current context, so it must run where one is
		// open; each ProcessInstance is loaded and those failing checkProcessIns are deleted.
		Session hibSession = HibernateUtil.getSessionFactory().getCurrentSession();
		Iterator iter = hibSession.createQuery(hql).iterate();
		while(iter.hasNext()){
			ProcessInstance pi = (ProcessInstance) iter.next();
			if(!checkProcessIns(pi))
				pi.delete();
		}
	}
	
	
	/**
	 * 获得实体属性
	 * @param object 对象
	 * @param attributes 属性名
	 * @return 属性值对象
	 */
	public static Object getObjectAttribute(Object object,List attributes){
		// Follows a path of property names. For each name it first tries a public field, and if
		// that throws it tries a get-prefixed getter, such as getId for id. Intermediate values
		// replace object, and the last value is returned via toString, so a path of process then
		// id yields the process's id as text. An empty list, or any step where both field and
		// getter fail, gives null; this includes a null value along the path.
		Field field = null;
		Method method = null;
		Iterator iter = attributes.iterator();
		while(iter.hasNext()){
			String attribute = (String) iter.next();
			try{
				// 通过反射获得字段
				field = object.getClass().getField(attribute);
				if(field != null)
					if(iter.hasNext())
						object = field.get(object);
					else
						// 获得字段值
						return field.get(object).toString();
			}catch (Exception e) {
				String string = "get" + StringHelper.upperFirstCharacter(attribute);
				try{
					method = object.getClass().getMethod(string);
					if(method != null)
						if(iter.hasNext())
							object = method.invoke(object);
						else
							return method.invoke(object).toString();
				}catch (Exception ex) {
						return null;
				}
			}
		}
		return null;
		
	}
	/**
	 * 流程实例的活动实例中，是否包含回退流程标记
	 * @param pro
	 * @return
	 */
	public static boolean isBack(ProcessInstance pro) {
		// True as soon as any activity in the literal state has a 回退 diversion on itself or on an
		// earlier activity in its chain.
		Iterator iterator = pro.getActivityByState("开始活动").iterator();
		while (iterator.hasNext()) {
			ActivityInstance act = (ActivityInstance) iterator.next();
			if(isBack(act)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Recurses backward one predecessor at a time; an activity without a predecessor is not
	 * checked itself, so a chain of one activity gives false.
	 */
	private static boolean isBack(ActivityInstance activity) {
		ActivityInstance act = activity.getForeActivityInstance();
		if(act == null)
			return false;
		DiversionDef diversion = ActivityManager.getDiversion(activity);
		if (diversion != null && "回退".equals(diversion.getType())) {
			return true;
		} else {
			return isBack(act);
		}
	}
	/**
	 * Walks backward from act. At each step the template is the name attribute of the
	 * predecessor's first FormActivityPanel element. When act's diversion type equals type and
	 * that template equals name, it returns the transfer's entity id for the predecessor. Reaching
	 * an activity without a predecessor gives an empty string.
	 */
	public static String getEntityByDiversionType(ActivityInstance act,String name,String type){
		String result = new String();
		ProcessInstance pro = act.getProcess();
		ActivityInstance fore = act.getForeActivityInstance();
		if(fore == null)
			return result;
		// The predecessor's definition must contain that element, and a found diversion must have
		// a non-null type, because both are dereferenced.
		Element ele = (Element)fore.getDefine().getElement().getElementsByTagName("com.syratra.workflow.support.FormActivityPanel").item(0);
		String template = ele.getAttribute("name");
		DiversionDef div = ActivityManager.getDiversion(act);
		if(div != null && div.getType().equals(type) && template.equals(name)){
			result = pro.getTransfer().getEntityId(fore.getId());
		}
		else{
			result = getEntityByDiversionType(fore,name,type);
		}
		return result;
	}
}
