/*
 * Lists the distinct task names among a user's work items, for a user and process chosen through
 * request parameters whose names come from the component's user and process attributes.
 */
package com.telvalia.model;

import com.syratra.EntityManager;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * 列出用户工作项的任务名称，按任务定义的id去重
 */
public class WorkItemNameModel extends DataShowTableModel{

	private static Logger log = Logger.getLogger(WorkItemNameModel.class);
	
	private String userInput = null;

	private String process = new String();

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		Element element = component.getElement();
		process = element.getAttribute("process");
		userInput = element.getAttribute("user");
	}

	protected void setDatas(HttpServletRequest request) throws Exception {
		List acts = new LinkedList();
		// The attributes hold parameter names; the chosen values are read from the request here.
		String processes = request.getParameter(process);
		String userName = request.getParameter(userInput);
		// "选择" counts as no selection, like a missing parameter, and leaves datas unchanged.
		if (userName == null || userName.equals("选择"))
			return;
		List users = EntityManager.getInstance().getUserFromCname(userName);
		if (users.isEmpty())
			return;
		// Only the first user with this display name is used.
		User user = (User) users.get(0);
		if (processes == null || processes.equals("选择"))
			return;
		// "全部" takes work items from every process; any other value is passed as the process to
		// ActivityManager.getWorkitem.
		if (processes.equals("全部")) {
			acts = ActivityManager.getWorkitemOfUser(user);
		} else {
			acts = ActivityManager.getWorkitem(user, processes);
		}
		datas = getActNames(acts);
	}

	/**
	 * 通过任务id过滤流程数据
	 * 
	 * @param list
	 * @return
	 */
	private List getActNames(List list) {
		List result = new LinkedList();
		List ids = new LinkedList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			// Each work item is an array whose first element is the activity instance.
			Object[] objs = (Object[]) iter.next();
			ActivityInstance act = (ActivityInstance) objs[0];
			ActivityDef def = act.getDefine();
			String id = def.getID();
			// Keeps the first work item per definition id in list order, e.g. items of definitions
			// D1, D2, D1 give two rows, D1 and D2.
			if (!ids.contains(id)) {
				ids.add(id);
				Hashtable table = new Hashtable();
				table.put("name", def.getName());
				table.put("id", id);
				result.add(table);
			}
		}
		return result;
	}
}
