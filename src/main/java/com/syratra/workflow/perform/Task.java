/*
 * Abstract task grouping several ActivityInstances. It is stored as an attribute map in the
 * "tasks" table through DBTools and registered with the "task" manager of ManagerGroup. Its state
 * moves between "等待", "开始" and "结束": start checks canStart and records the starting activity,
 * while finish checks canFinish and either falls back to waiting or ends every activity.
 * getAttributes rebuilds the map from the fields before each write, and sychronUpdate copies
 * incoming maps back into the fields. Subclasses decide only canStart and canFinish.
 */
package com.syratra.workflow.perform;

import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.synchronserver.ObjectSychronDispose;
import com.syratra.user.User;
import com.syratra.workflow.support.TaskManager;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**任务
 *
 */
public abstract class Task
		implements ObjectSychronDispose
{
	private String id;
	/**
	 * Shared by getAttributes and sychronUpdate. Keys other than id, state, tablename, classname
	 * and currentactivity are kept as they were put.
	 */
	private Hashtable attributes=new Hashtable();
	public ActivityInstance startActivity=null;
	//所拥有的activities
	public LinkedList activities = new LinkedList();
	//任务的状态：开始，等待和结束三种
	public String state;
	private String tableName="tasks";

	public Task()
	{
		try {
			// Each new task takes its id from SequenceFind at construction, before any insert. A
			// failure there surfaces as a RuntimeException.
			id=String.valueOf(SequenceFind.getID());
			state="等待";
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	public void setID(String id){
		this.id=id;
	}

	public String getID()
	{
		return id;
	}

	public void add(ActivityInstance activity)
	{
		// Adding the same activity twice keeps one entry. If no start activity is set and this
		// activity's id equals the stored "currentactivity" attribute, it becomes the start
		// activity.
		if (!activities.contains(activity))
		{
			activities.add(activity);
		}
		//按属性中记录的当前活动同步startActivity
		String activityId=activity.getId();
		String currentActivityID=(String)getAttributes().get("currentactivity");
		if(startActivity==null&&activityId.equals(currentActivityID))
			startActivity=activity;
	}

	public void remove(ActivityInstance activity)
	{
		activities.remove(activity);
	}

	public void setActivities(LinkedList activities)
	{
		this.activities = activities;
	}

	public LinkedList getActivities()
	{
		return activities;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	/**
	 * 任务开始
	 * @param activity ActivityInstance
	 * @param loginUser User
	 */
	public void start(ActivityInstance activity, User loginUser) throws Exception
	{
		// A false canStart is reported as the task having already started. Otherwise the state
		// becomes "开始", the activity is recorded and the row is updated.
		if (!canStart(activity,loginUser))
			throw new RuntimeException("任务已经开始");
		state = "开始";
		startActivity = activity;
		update();
	}

	/**
	 * 检查是否可以开始任务
	 * @param activity ActivityInstance
	 * @param loginUser User
	 * @return boolean
	 */
	protected abstract boolean canStart(ActivityInstance activity,User loginUser);


	/**
	 * 检查并结束任务
	 * @return true:任务完成;false:任务未完成
	 */
	public boolean finish()
	{
		// When the task cannot finish yet, it goes back to "等待", is saved, and false is returned.
		// Otherwise every activity not already in "结束" is set to it, then the task itself is, and
		// true is returned.
		if (!canFinish())
		{
			state = "等待";
			update();
			return false;
		}

		for(Iterator iter=activities.iterator();iter.hasNext();)
		{
			ActivityInstance item=(ActivityInstance)iter.next();
			if (!item.getState().equals("结束"))
				item.setState("结束");
		}
		setState("结束");
		update();
		return true;
	}

	/**
	 * 修复
	 *
	 * @param activity ActivityInstance
	 */
	public void repaire(ActivityInstance activity)
	{
		// Only a task that holds the activity is reset: the state goes back to "等待", the start
		// activity is cleared and currentactivity is emptied. The row is updated either way.
		if (activities.contains(activity))
		{
			state = "等待";
			startActivity = null;
			attributes.put("currentactivity","");
		}
		update();
	}

	public void setStartActivity(ActivityInstance activity){
		startActivity=activity;
	}

	public ActivityInstance getStartActivity() {
    	return startActivity;
	}

	public void insert() {
		try {
			// Writes the row first and then registers the task with the "task" manager. A failure
			// in either step is wrapped in RuntimeException.
			DBTools.insert(getTableName(),getAttributes());
			TaskManager manager=(TaskManager)(ManagerGroup.getManagerGroup().getManager("task"));
			manager.add(this);
		} catch (RemoteException ex) {
			throw new RuntimeException(ex);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
    }

    public Hashtable getAttributes() {
		// The fields overwrite their map entries on every call. currentactivity is written only
		// when a start activity exists, so after repaire the empty value stays until the task
		// starts again.
		attributes.put("id",getID());
		attributes.put("state",getState());
		attributes.put("tablename",getTableName());
		attributes.put("classname",getClass().getName());
		if(startActivity!=null)
			attributes.put("currentactivity",startActivity.getId());
    	return attributes;
    }

    public void update() {
		try {
			DBTools.update(getTableName(),getID(),getAttributes());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
    }

    public void delete() {
		try {
			DBTools.delete(getTableName(),getID());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
    }

	public String getTableName() {
    	return tableName;
    }

    /**
	 * 检查是否可以结束
	 * @return 可以结束时为true
	 */
   protected abstract boolean canFinish();

	/**
	 * Removes the task from the "task" manager only. The database row is left as it is; delete
	 * removes it.
	 */
	public void sychronDelete() {
		try {
			TaskManager taskManager=(TaskManager)(ManagerGroup.getManagerGroup().getManager("task"));
			taskManager.remove(this);
		} catch (RemoteException ex) {
			throw new RuntimeException(ex);
		}
    }

    public void sychronUpdate(Hashtable attributes) {
		try
		{
			// Incoming values are merged into the map, then id and state are reset from it. The
			// start activity is replaced only if currentactivity is non-empty and ActivityManager
			// finds that activity; otherwise the previous one stays.
			this.attributes.putAll(attributes);
			setID(Tools.getAttrValue(attributes, "id"));
			setState(Tools.getAttrValue(attributes, "state"));
			String currentActivity=Tools.getAttrValue(attributes, "currentactivity");
			if(currentActivity!=null&&!currentActivity.equals("")){
				ActivityInstance ai=ActivityManager.getActivity(currentActivity);
				if(ai!=null)
					setStartActivity(ai);
			}
		}
		catch (NumberFormatException ex)
		{
			throw new RuntimeException(ex);
		}
	}

}
