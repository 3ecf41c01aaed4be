/*
 * Persistent tool bar that stores its tools as an id string in f_tools and its owner's id in
 * f_userid, in table t_toolbar. createRelation rebuilds the in-memory tool list and user from
 * those attributes. addTool and removeTool change the list, rewrite f_tools and save the row
 * through update. getFunctions reads function ids fresh from f_tools, while getFunctionIDs maps a
 * list passed in.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

//只能持有一种Entity及其衍生体
public class ToolBarEntity extends BasicEntity implements ToolBarInterface {

	private static final long serialVersionUID = 8314107971645021043L;

	protected User loginUser = null;
	protected LinkedList functions = new LinkedList();

	public ToolBarEntity() {
	}

	public ToolBarEntity(Hashtable attrs) throws Exception {
		super(attrs);
	}

	public void createRelation() {
		String tools = (String)getAttributes().get("f_tools");
		// Replaces the list as a whole, so tools added before createRelation are dropped.
		functions = EntityManager.getEntities(tools);
		String userid = (String)getAttributes().get("f_userid");
		loginUser = (User)EntityManager.getInstance().getObject(userid);
	}

	public void addTool(ToolEntity tool, User user) throws Exception {
		functions.add(tool);
		String tools = Tools.entitiesToIDString(functions.iterator());
		attributes.put("f_tools", tools);
		loginUser = user;
		attributes.put("f_userid", user.getID());
		update();
	}

	public void removeTool(ToolEntity tool) throws Exception {
		// remove drops only the first equal element; a tool not present leaves the list and
		// f_tools unchanged, but the row is still written.
		functions.remove(tool);
		String tools = Tools.entitiesToIDString(functions.iterator());
		attributes.put("f_tools", tools);
		update();
	}

	public LinkedList getTools() {
		return functions;
	}
	/**
	 * 获得所有工具栏上的功能
	 * @return
	 */
	public LinkedList getFunctions() {
		LinkedList list = new LinkedList();
		String tools = (String)getAttributes().get("f_tools");
		LinkedList ls = EntityManager.getEntities(tools);
		Iterator iter=ls.iterator();
		while(iter.hasNext()){
			ToolEntity item = (ToolEntity)iter.next();
			String function = item.getFunctionID();
			list.add(function);
		}
		return list ;
	}

	/**
	 * 把实例插入到数据库.
	 */
	public void insert() throws Exception {
		attributes.put("tablename", "t_toolbar");
		// The table name and type are set before super.insert so that the insert sees them.
		setEntityType("com.syratra.oa.ToolBarEntity");
		super.insert();
	}

	public void update() throws Exception {
		DBTools.update("t_toolbar", getID(), getAttributes());
	}

	public LinkedList getFunctionIDs(LinkedList tools){
		LinkedList list = new LinkedList();
		Iterator iter= tools.iterator();
		while(iter.hasNext()){
			ToolEntity tool = (ToolEntity)iter.next();
			String functionid = tool.getFunctionID();
			list.add(functionid);
		}
		return list;
	}
}
