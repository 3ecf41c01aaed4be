/*
 * Holds one running process. The id, definition name, state and transferId are plain fields, the
 * activity set holds its ActivityInstance objects, and the transfer is a transient cache. The
 * definition is looked up by name through ProcessDefManager on each call, and the transfer is
 * fetched lazily from FormTransferManager. suspend(), resume() and ObserverStop() set the process
 * state and move activities from one state string to another. equals() and hashCode() use the id.
 */
package com.syratra.workflow.perform;

import com.syratra.SequenceFind;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.user.User;
import com.syratra.workflow.support.FormTransferManager;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

/**
 * 流程实例，由Hibernate保存在表 processins 中。
 * 状态：开始（运行中）、挂起、结束。
 * 传递实例不保存在本表中，按transferId从FormTransferManager中取得。
 */
public class ProcessInstance implements Serializable {
	private static final long serialVersionUID = -6062870640950478817L;

	private String id;

	private String name;//流程定义的名称

	private String state;

	private String transferId;

	private ActivityInstance parentActivity = null;//子流程的父活动

	private Set activities = new HashSet();

	/**
	 * Transient, so after loading it is fetched again by getTransfer().
	 */
	private transient TransferInstance transfer = null;

	public ProcessInstance() {
	}

	/**
	 * Package-private; ProcessDef.createInstance() uses it to start a new process.
	 */
	ProcessInstance(ProcessDef define) {
		try {
			id = String.valueOf(SequenceFind.getID());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		name = define.getName();
		state = "开始";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 流程定义，流程定义已不存在时返回null
	 */
	public ProcessDef getDefine() {
		// Goes through the manager's file check on each call, so a changed diagram is seen here.
		return ProcessDefManager.getInstance().getProcessDef(name);
	}

	/**
	 * 传递实例，没有时返回null（无效的流程）
	 */
	public TransferInstance getTransfer() {
		if (transfer == null && FormTransferManager.getInstance() != null) {
			FormTransferManager manager = FormTransferManager.getInstance();
			transfer = (TransferInstance) manager.getObject(transferId);
			// The lookup by process id is tried only when there is no stored transferId.
			if (transfer == null && (transferId == null || transferId.equals("")))
				transfer = manager.getTransferInstanceByProcessId(id);
		}
		return transfer;
	}

	public void setTransfer(TransferInstance transfer) {
		this.transfer = transfer;
		if (transfer != null)
			transferId = transfer.getId();
	}

	public String getTransferId() {
		return transferId;
	}

	/**
	 * 第一个活动：没有前一个活动的活动
	 */
	public ActivityInstance getFirstActivity() {
		Iterator iter = activities.iterator();
		while (iter.hasNext()) {
			ActivityInstance item = (ActivityInstance) iter.next();
			// The set has no order, so if several items lack a predecessor any one of them may be
			// returned.
			if (item.getForeActivityInstance() == null)
				return item;
		}
		return null;
	}

	public Set getActivities() {
		return activities;
	}

	public Set getAllActivities() {
		return activities;
	}

	/**
	 * 按活动定义取活动，有多个时取最后发送的
	 */
	public ActivityInstance getActivityByDefId(String defid) {
		ActivityInstance result = null;
		Iterator iter = activities.iterator();
		while (iter.hasNext()) {
			ActivityInstance item = (ActivityInstance) iter.next();
			// Send times are fixed-width yyyyMMddHHmmss strings, so string order is time order. On
			// equal times the item seen first is kept.
			if (item.getDefid().equals(defid)
					&& (result == null || item.getSendTime().compareTo(result.getSendTime()) > 0))
				result = item;
		}
		return result;
	}

	public List getActivityByState(String state) {
		List result = new LinkedList();
		Iterator iter = activities.iterator();
		while (iter.hasNext()) {
			ActivityInstance item = (ActivityInstance) iter.next();
			if (state.equals(item.getState()))
				result.add(item);
		}
		return result;
	}

	public ActivityInstance getParentActivity() {
		return parentActivity;
	}

	public void setParentActivity(ActivityInstance parentActivity) {
		this.parentActivity = parentActivity;
	}

	public void insert() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		if (!session.contains(this))
			session.save(this);
	}

	/**
	 * 删除流程实例和它的全部活动
	 */
	public void delete() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Each activity row is deleted before the process row, walking a copy of the set.
		Iterator iter = new LinkedList(activities).iterator();
		while (iter.hasNext()) {
			session.delete(iter.next());
		}
		activities.clear();
		session.delete(this);
	}

	/**
	 * 发起人从流程列表中删除本流程（同delete()）；不是发起人时不删除
	 */
	public void remove(User user) {
		ActivityInstance first = getFirstActivity();
		// The first item's userid marks the starter; the user passed in must not be null.
		if (first != null && user.getID().equals(first.getAttributes().get("userid")))
			delete();
	}

	/**
	 * 挂起流程，等待中的活动一起挂起
	 */
	public void suspend() {
		setState("挂起");
		// Only waiting items are suspended; finished or stopped items keep their state.
		changeActivityState("开始活动", "挂起");
	}

	/**
	 * 重起流程，挂起的活动回到等待
	 */
	public void resume() {
		setState("开始");
		changeActivityState("挂起", "开始活动");
	}

	/**
	 * 监控者终止流程，未处理的活动都终止
	 */
	public void ObserverStop() {
		setState("结束");
		// Both waiting and suspended items become stopped, while finished items keep their state.
		changeActivityState("开始活动", "终止");
		changeActivityState("挂起", "终止");
	}

	private void changeActivityState(String from, String to) {
		// The matching items are collected into a list first, so changing their state does not
		// disturb the walk.
		Iterator iter = getActivityByState(from).iterator();
		while (iter.hasNext()) {
			((ActivityInstance) iter.next()).setState(to);
		}
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		// An instance without an id equals only itself, and its hash code is 0.
		if (!(o instanceof ProcessInstance) || getId() == null)
			return false;
		return getId().equals(((ProcessInstance) o).getId());
	}

	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}
}
