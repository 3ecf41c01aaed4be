/*
 * Holds every loaded Task in a map keyed by task ID, filled from the tasks table by load and kept
 * current through the synchron callbacks. Each row names a class that is instantiated by
 * reflection and given its id and state. The last TaskManager constructed is shared through a
 * static field, and the callbacks reach tasks through it.
 */
package com.syratra.workflow.support;

import com.syratra.Manager;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.workflow.perform.Task;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;

public class TaskManager implements Manager {

	private static final long serialVersionUID = -8455210949544683843L;

	public Hashtable objects=new Hashtable();

	/**
	 * Null until a TaskManager is constructed; each construction replaces it.
	 */
	private static TaskManager instance=null;

	public static TaskManager getInstance() {
		return instance;
	}

	public TaskManager() {
		instance=this;
	}

	public void add(Task task) {
		objects.put(task.getID(),task);
	}

	public void remove(Task task) {
		objects.remove(task.getID());
	}

	public Object getObject(String id) {
		if(id==null)
			return	null;
		return objects.get(id);
	}

	public Collection getObjects() {
		return	objects.values();
	}

	public void load() throws Exception {
		long t=System.currentTimeMillis();
		System.out.println("task loading... ");
		String[][] result = null;
		// A SQLException ends loading quietly, leaving the map unchanged.
		try {
			result = DBTools.executeQueryWithTableHead("select * from tasks ");
		} catch (SQLException sqle) {
			return;
		}
		// Row 0 holds the column headings, so data starts at index 1.
		for (int i=1; i<result.length; i++) {
			Hashtable attributes = DBTools.getAttributes(result, i);
			Task task = newObject(attributes);
			objects.put(task.getID(),task);
		}
		System.out.println("Process loaded. time=" +
						   (System.currentTimeMillis() - t));
	}

	private Task newObject(Hashtable attributes) throws Exception{
		String	className=(String)attributes.get("classname");
		// Needs a Task class with a public no-argument constructor; reflection failures propagate
		// to the caller.
		Task	task=(Task)Class.forName(className).newInstance();
		task.setID(Tools.getAttrValue(attributes, "id"));
		task.setState(Tools.getAttrValue(attributes, "state"));
		return task;
	}

	public void synchronAdd(String tableName,Hashtable attributes) {
		try {
			Task	task=newObject(attributes);
			objects.put(task.getID(),task);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void synchronRemove(String id) {
		Task	task=(Task)getInstance().getObject(id);
		task.sychronDelete();
	}

	public void synchronUpdate(String id,Hashtable attributes) {
		Task	task=(Task)getInstance().getObject(id);
		task.sychronUpdate(attributes);
	}
}
