/*
 * Splits the initial workflow rows into groups by activity definition and process name and hands
 * each group to a child table component. getInitDatas is extended to build the groups after the
 * parent loads rows, and setDatas to push them to the children after the parent fills its own
 * rows. Groups keep growing across loads until clearDatas empties them.
 */
package com.telvalia.model;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 根据任务定义分组显示的工单表格
 */
public class GroupWorkItemTableModel extends FlowInformTableModel {
	
	private Map group = new HashMap();

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
	}
	
	protected void getInitDatas(HttpServletRequest request) throws Exception {
		super.getInitDatas(request);
		groupByActivity();
	}
	
	/**
	 * 对初始的数据进行分组
	 */
	private void groupByActivity() {
		for (Iterator iter = initDatas.iterator(); iter.hasNext();) {
			Hashtable table = (Hashtable) iter.next();
			ActivityInstance act = (ActivityInstance) table.get("ActivityInstance");
			String id = act.getDefid();
			ProcessInstance pro = (ProcessInstance) table.get("ProcessInstance");
			String pname = pro.getName();
			// Key is definition id, slash, process name, e.g. A12 and Repair give "A12/Repair".
			String str = id + "/" +pname;
			List list = new LinkedList();
			if (group.containsKey(str))
				list = (List)group.get(str);
			// A row equal to one already in the group is not added again, so repeated loads of
			// unchanged rows do not duplicate them.
			if (!list.contains(table))
				list.add(table);
			group.put(str, list);
		}
	}

	protected void setDatas(HttpServletRequest request) throws Exception {
		super.setDatas(request);
		setChildData();
	}

	/**
	 * 将任务分配给相应的子面板
	 */
	private void setChildData() {
		Map map = group;
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			String str = (String) iter.next();
			// The id is the text before the first slash and the name everything after it.
			String id = str.substring(0, str.indexOf("/"));
			String name = str.substring(str.indexOf("/") + 1, str.length());
			for (Iterator iterator = component.getChildrenComponents(); iterator.hasNext();) {
				HTMLBasicComponent child = (HTMLBasicComponent) iterator.next();
				Element ele = child.getElement();
				// A child matches when its process attribute equals the name exactly and its
				// activity attribute contains the id anywhere; only the first match gets the
				// group, and a group with no match goes to no child.
				if (ele.getAttribute("process").equals(name) 
						&& ele.getAttribute("activity").indexOf(id) != -1) {
					// Matching children must use WorkActivityTableModel, which skips a key it
					// already holds until cleared.
					WorkActivityTableModel model = (WorkActivityTableModel) child
							.getModel();
					model.setDatas(str, (List)map.get(str));
					break;
				}
				
			}
			
		}
	}

	/**
	 * 清空group
	 */
	public void clearDatas() {
		System.out.println("GroupWorkItemTable clear!");
		super.clearDatas();
		group.clear();
	}

	public Map getGroup() {
		return group;
	}
}
