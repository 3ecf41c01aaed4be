/*
 * Builds a table of the activity instances in the process that owns the activity given by the
 * activityid request parameter. init walks the process from its first activity through each
 * activity's following activities, collecting them in visit order and recording which activity
 * leads to which. It then wraps each collected activity with its process as a table row. The data
 * is built only in init; service does nothing, so later requests do not rebuild it.
 */
package com.telvalia.model;

import com.telvalia.util.ComponentHelper;
import com.syratra.Entity;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.InvalidActivityInstanceException;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查询流程流转表格TableModel；禁止表格自动清空数据
 */
public class FlowProgressTableModel extends DataShowTableModel implements
		DoNotClearData {

	/**
	 * 表格中显示的数据
	 */
	private List activities = new LinkedList();

	/**
	 * 任务流转关系
	 */
	private Map actRelation = new HashMap();

	/**
	 * form实体
	 */
	private Entity formEntity;

	/**
	 * 任务实例
	 */
	private Map checks = new HashMap();

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		formEntity = ComponentHelper.getFormEntity(component);
		disposeDatas(request);
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
	}

	/**
	 * 按照传回的activityid,思路如下:(1)按照activityid取出活动所在的流程实例，从第一个活动开始递归取得所有活动
	 * (2)将活动间的关系保存到一个map；(3)显示数据
	 * 
	 * @param request
	 */
	private void disposeDatas(HttpServletRequest request) {
		String activityid = request.getParameter("activityid");
		// Without an activityid the table stays empty.
		if (activityid == null || activityid.equals("")) {
			return;
		}
		ActivityInstance activityins = ActivityManager.getActivity(activityid);
		ProcessInstance processins = activityins.getProcess();
		ActivityInstance startAct = processins.getFirstActivity();
		getAllActivities(startAct);
		setDatas();
	}

	/**
	 * 递归,得到流转信息;
	 * （1）如果节点的后续节点有且只有一个 （2）如果节点的后续节点有多个，则逐个递归
	 * 
	 * @param activityins
	 */
	private void getAllActivities(ActivityInstance activityins) {
		// 将活动实例 存到list 中
		activities.add(activityins);
		// 得到该节点的相关节点集合
		Set set = activityins.getBackActivities();
		if (set.size() == 0) {
			return;
		}
		if (set.size() == 1) {
			ActivityInstance next = (ActivityInstance) set.iterator().next();
			// 若该节点和相关节点是同一个任务 表示复合规则
			boolean equals = false;
			try {
				// If the define lookup throws, equals stays false and the two activities count as
				// different tasks.
				equals = next.getDefine().equals(activityins.getDefine());
			} catch (InvalidActivityInstanceException e) {
			}
			if (equals) {
				// A run of activities of the same task collapses to its last one: the current one
				// is removed and the walk continues from the next.
				activities.remove(activityins);
				getAllActivities(next);
			} else {
				// Stores the next ActivityInstance itself, while the branch case stores an array
				// of id strings, so readers of actRelation must handle both value types.
				actRelation.put(activityins.getId(), next);
				// 递归
				getAllActivities(next);
			}
			// 在多个相关节点的情况下，调用递归
		} else {
			int i = 0;
			Iterator iter = set.iterator();
			String[] str = new String[set.size()];
			while (iter.hasNext()) {
				ActivityInstance next = (ActivityInstance) iter.next();
				str[i] = next.getId();
				i++;
				// Each branch is walked to its end before the next starts, so the list holds the
				// branches one after another.
				getAllActivities(next);
			}
			actRelation.put(activityins.getId(), str);
		}
	}

	private void setDatas() {
		Iterator iter = activities.iterator();
		while (iter.hasNext()) {
			ActivityInstance act = (ActivityInstance) iter.next();
			// Rows use the same ActivityInstance and ProcessInstance keys as FlowInformTableModel
			// rows.
			Hashtable table = new Hashtable();
			table.put("ActivityInstance", act);
			table.put("ProcessInstance", act.getProcess());
			datas.add(table);

		}

	}
}
