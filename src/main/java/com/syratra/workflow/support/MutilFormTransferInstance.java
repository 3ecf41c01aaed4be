/*
 * Runtime state of a multi-form transfer for one process instance, stored as a row of
 * t_multiformtransfer and registered in FormTransferManager. It maps each activity instance id to
 * the id of the entity that activity's form edited, and keeps that map serialized in the
 * "actentities" attribute. startActivity picks the entity id to open, renders the activity's
 * template with it and with this transfer's id as parentid, then records the entities on the
 * rendered page. performActivity writes the attributes back with update(). The process constructor
 * inserts a new row, while the Hashtable constructor restores a loaded row without inserting.
 */
package com.syratra.workflow.support;

import com.telvalia.util.PageHelper;
import com.telvalia.util.StringHelper;
import com.telvalia.util.ThreadLocals;
import com.telvalia.util.WorkflowHelper;
import com.syratra.Entity;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.oa.BSHttpServletRequest;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.DiversionDef;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferInstance;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 此类实现多表单传递的实例化和执行
 */
public class MutilFormTransferInstance implements TransferInstance {
	static Logger log = Logger.getLogger(MutilFormTransferInstance.class);
	/**
	 * 属性集
	 */
	public Hashtable attributes = new Hashtable();
	/**
	 * activity ID to entity Id 关联
	 */
	private Map actentities = new HashMap();

	/**
	 * 从数据库中恢复的构造函数
	 * 
	 * @param hashtable
	 */
	public MutilFormTransferInstance(Hashtable hashtable) {
		// Restores the activity-to-entity map from its serialized string so that getEntityId and
		// self-transitions work after a reload.
		attributes.putAll(hashtable);
		String actEntity=(String)attributes.get("actentities");
		actentities.putAll(StringHelper.parseAttributes(actEntity));
	}

	/**
	 * 创建流程实例构造函数
	 * 
	 * @param processIns
	 * @throws Exception
	 */
	public MutilFormTransferInstance(ProcessInstance processIns) throws Exception {
		// The id comes from SequenceFind, and insert() both writes the row and registers the
		// instance, so construction has side effects in the database and the registry.
		attributes.put("id", Integer.toString(SequenceFind.getID()));
		attributes.put("processid", processIns.getId());
		insert();
	}

	public void insert() {
		try {
			// A failed insert prints the trace and is rethrown unchecked. The instance is then not registered.
			DBTools.insert("t_multiformtransfer", getAttributes());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		FormTransferManager.getInstance().add(this);
	}

	/*
	 * 在启动活动实例时，当前活动是关联于模板的，因此获得相应的模板。也就获得了相应的实体对象
	 * 接着将实体对象放到环境中，在封装成相应的页面返回就这样完成了启动任务的实现，把相应的任务 工作放到performActivity中。
	 */
	public String startActivity(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The wrapper lets id and parentid be set as request parameters before the page is
		// rendered.
		BSHttpServletRequest bsrequest = new BSHttpServletRequest(request);
		String activityID = bsrequest.getParameter("activityID");
		ActivityInstance actIns = ActivityManager.getActivity(activityID);
		
		String templatename = WorkflowHelper.getTemplateName(actIns);
		
		String entityId = getSourceID(actIns);
		// The id parameter is set only when getSourceID found an entity.
		if (entityId != null)
			bsrequest.setParameter("id", entityId);
		bsrequest.setParameter("parentid", getId());
		//获取显示的内容content
		String content = PageHelper.getPageContent(bsrequest, response, templatename);
		//保存本次活动产生的实体id
		setActEntitites(activityID);
		return content;	
	}

	/**
	 * 保存下本次活动（及其后续活动）产生的实体的id
	 * 
	 * @param activityId
	 */
	private void setActEntitites(String activityId) {
		// Every form component on the page is mapped under the same activityId, so with several
		// forms the last one iterated wins.
		HTMLPage page = (HTMLPage) ThreadLocals.page.get();
		Iterator iter = page.getChildrenComponents();
		while (iter.hasNext()) {
			HTMLBasicComponent comp = (HTMLBasicComponent) iter.next();
			if (comp instanceof HTMLFormComponent) {
				Entity entity = (Entity) comp.getModel();
				String id = entity.getID();
					actentities.put(activityId, id);
					log.debug("put, activityId="+activityId+", id="+id);
			}
		}
		String value = StringHelper.getString(actentities);
		attributes.put("actentities", value);
	}

	/*
	 * 答复任务时，保存本传递对象的属性到数据库中
	 */
	public void performActivity(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Persists all attributes, including the actentities recorded during startActivity.
		update();
	}

	public String[] getSummery() {
		// Returns a one-element array holding a full-width space.
		return new String[] { "　" };
	}

	public String getId() {
		return (String) getAttributes().get("id");
	}

	public Hashtable getAttributes() {
		return attributes;
	}

	/**
	 * 判断这个活动与相应的模板中有没有 相同名字和类型的面板 如果有，保存对应的实体id ； 从模板中获取，依据的原则是：是否有相同名字和类型的控件
	 * 
	 * @param activity
	 * @return
	 * @throws Exception
	 */
	private String getSameComponentNameModeID(ActivityInstance activity)
			throws Exception {
		ActivityInstance curActivity = activity;
		// Looks for an earlier entity through WorkflowHelper.getForeEntity using the current
		// activity's own template name, returning its id or null.
		String curTemplateName = WorkflowHelper.getTemplateName(curActivity);
		Entity entity = WorkflowHelper.getForeEntity(curActivity, curTemplateName);
		if (entity != null) {
			return entity.getID();
		}
		return null;
	}

	/**
	 * 判断这个申请单对应的实体的id
	 * @param activity
	 * @return
	 * @throws Exception
	 */
	private String getSourceID(ActivityInstance activity) throws Exception 
	{
		// 如果不是新单的话，就获取相同组件的的sourceEntity为sourceId
		// 否则，是新单 的话，就获取前一个activity的sourceId的id
		// source过程: 首先找一下前一个活动，相同属性面板的控件的id
		// 如果没有就用product属性面板的id，如果没有product属性面板，就传递为空
		if (!getIsNewForm(activity)) {
			// 判断是否相同控件和type，如果是，那就返回
			String result = getSameComponentNameModeID(activity);
			// 如果没有同名控件，则继续执行下面语句。
			if (result != null && !result.equals(""))
				return result;
			// 获取产品模板的name，产品模板当然是属于现在的ACTIVITY
			String templateName = activity.getDefine().getExtendsAttributes()
					.getAttribute("sourceName");
			// Not a new form: an entity found for the same template wins, then one for the
			// sourceName template, otherwise null. A new form passes an id only on a
			// self-transition, taken from what the previous activity recorded. For example, a new
			// form reached by an ordinary transition opens with no id.
			if (templateName != null && !templateName.equals("")) {
				// 获取产品模板的name。
				Entity entity = WorkflowHelper.getForeEntity(activity,templateName);
				if (entity != null) {
					result = entity.getID();
					return result;
				}
			}
		} else {
			//如果是自转移则拿出前面的id传递
			if (isConserve(activity)) {
				ActivityInstance forAct = activity.getForeActivityInstance();
				// Null when the previous activity recorded no entity in actentities.
				return (String) actentities.get(forAct.getId());
			}
		}
		return null;
	}
	
	/**
	 * 判断当前的迁移是否为自转移
	 * @param activity
	 * @return
	 */
	private boolean isConserve(ActivityInstance activity) {
		// A self-transition needs all three checks to hold: the previous activity has the same
		// definition, a diversion exists, and its type equals "自转移".
		ActivityInstance foreAct = activity.getForeActivityInstance();
		if(!foreAct.getDefine().equals(activity.getDefine())){
			return false;
		}
		DiversionDef diversion = ActivityManager.getDiversion(activity);
		if(diversion == null){
			return false;
		}
		String type = diversion.getType();
		if(!type.equals("自转移")){
			return false;
		}	
		return true;
	}

	/**
	 * 判断当前是不是一个新单产生
	 * 
	 * @param activity
	 * @return
	 */
	private boolean getIsNewForm(ActivityInstance activity) {
		String value = activity.getDefine().getExtendsAttributes()
				.getAttribute("isNewForm");
		// Only the exact string "true" counts as a new form.
		if (value.equals("true")) {
			return true;
		}
		return false;
	}
	
	public String getEntityId(String activityId){
		String result = (String) actentities.get(activityId);
		// A missing mapping is logged with this transfer's id and the activity id, and null is
		// returned.
		if(result == null){
			log.warn("multi act error:"+getId()+","+activityId);
		}
		return result;
	}
	public void update(){
		try {
			// As with insert, a failed update is rethrown unchecked.
			DBTools.update("t_multiformtransfer", getId(), getAttributes());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}
}
