/*
 * Table model listing each actor of a named process definition together with that actor's
 * activities. init loads the definition named by the component's processname attribute and builds
 * one row per actor. service records the name of the activity chosen through the defineid
 * parameter into the form entity's "result" attribute. service relies on processDef, so init must
 * have run first.
 */
package com.telvalia.model;

import com.telvalia.util.ComponentHelper;
import com.telvalia.util.StringHelper;
import com.syratra.Entity;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActorDef;
import com.syratra.workflow.perform.ProcessDef;
import com.syratra.workflow.perform.ProcessDefManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 任务选择数据模型
 * 
 * 
 */
public class ActivitySelectTableModel extends DataShowTableModel implements
		DoNotClearData {

	// 流程定义
	private ProcessDef processDef = null;

	/**
	 * Rows built by init; after the loop the inherited datas field points at this same list.
	 */
	private List initData = new LinkedList();

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);

		// 流程定义名
		String name = component.getElement().getAttribute("processname");

		// 取得流程定义
		processDef = ProcessDefManager.getInstance().getProcessDef(name);

		// 组织数据
		ActorDef actor;
		Hashtable item;

		for (Iterator iter = processDef.getActors().iterator(); iter.hasNext();) {
			actor = (ActorDef) iter.next();
			List list = actor.getActivities();
			// Each row is a Hashtable with keys actor, actorname and activities, the last holding
			// the actor's activity list.
			item = new Hashtable();
			item.put("actor", actor);
			item.put("actorname", actor.getName());
			item.put("activities", list);
			initData.add(item);
			// Assigned inside the loop, so a definition with no actors leaves datas as set by the
			// superclass.
			datas = initData;
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);

		// 取得选择活动的名称
		String defId = request.getParameter("defineid");
		// With no selection, nothing is written to the form.
		if(StringHelper.isNull(defId))
			return;
		ActivityDef act = processDef.getActivity(defId);
		String name = act.getName();

		// 设置表单变量
		Entity entity = ComponentHelper.getFormEntity(component);
		entity.getAttributes().put("result", name);
	}
}
