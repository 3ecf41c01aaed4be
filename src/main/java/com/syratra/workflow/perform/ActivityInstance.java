/*
 * Represents one work item of a running process. Its saved columns live in a string Hashtable
 * reached through private get/set, while the owning process, the previous item, the follow-on
 * items and the transfers chosen for this submission are object fields. The constructor fills a
 * new waiting item, and insert() saves it and links it into the process's set and the
 * predecessor's follow-on set. The caller queues transfers with addDiversion() before finish(),
 * which creates the follow-on items and groups each transfer's items under a new Task. callback()
 * undoes a predecessor's hand-off. Task membership is rebuilt from the process's items by taskid
 * every time a task is needed.
 */
package com.syratra.workflow.perform;

import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.user.User;
import com.syratra.workflow.support.TaskManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

/**
 * 活动实例（待办事项），由Hibernate保存在表 activityins 中。
 * 状态：开始（流程的第一个活动）、开始活动（等待处理）、挂起、结束、终止、开始子流程。
 * 保存的字段都放在属性表getAttributes()中，改动属性表后update()即可保存：
 * id, defid, name, state, userid, previd（前一个活动的id，第一个活动为"0"）, canseen（"0"为已办中删除）,
 * sendtime, finishtime（yyyyMMddHHmmss）, weituoren, f_shouldwake, taskid
 */
public class ActivityInstance implements Serializable {
	private static final long serialVersionUID = 2841305624093118463L;

	/** 还没有结束时间时finishtime的值 */
	private static final String NO_TIME = "19700101080000";

	/**
	 * A value set to null is removed rather than stored, so a missing key and a null value read
	 * the same through get().
	 */
	private Hashtable attributes = new Hashtable();

	private ProcessInstance process = null;

	/**
	 * Null only for the first item, which matches previd "0".
	 */
	private ActivityInstance foreActivityInstance = null;

	private ProcessInstance childProcess = null;//委托等开始的子流程

	/**
	 * Filled by each successor's insert(). canCallback() and callback() read this set, and
	 * callback() empties it.
	 */
	private Set activities = new HashSet();//后续活动

	/**
	 * Cached user, looked up again from userid when the cache is empty or no longer matches.
	 */
	private transient User person = null;

	/**
	 * Transfers queued for the next finish(). Being transient, this field is left null by default
	 * deserialization, so readObject() puts a new list back.
	 */
	private transient LinkedList diversions = new LinkedList();//本次选择的转移

	public ActivityInstance() {
	}

	/**
	 * 新的活动实例，处理人为person；fore为空时是流程的第一个活动
	 */
	public ActivityInstance(ActivityDef define, ProcessInstance process, User person,
			ActivityInstance fore) {
		try {
			// The checked failure of the id sequence is wrapped so the constructor declares no
			// exception.
			setId(String.valueOf(SequenceFind.getID()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		setDefid(define.getID());
		setName(define.getName());
		setState("开始活动");
		setUser(person);
		this.process = process;
		this.foreActivityInstance = fore;
		// The first item of a process stores "0" as its predecessor id.
		setPrevid(fore == null ? "0" : fore.getId());
		setCanSeen("1");
		setSendTime(now());
		// NO_TIME marks an item that is not yet finished. finish() and stop() overwrite it, and
		// callback() restores it.
		setFinishTime(NO_TIME);
	}

	public String getId() {
		return get("id");
	}

	private void setId(String id) {
		set("id", id);
	}

	/**
	 * 活动定义的id
	 */
	public String getDefid() {
		return get("defid");
	}

	private void setDefid(String defid) {
		set("defid", defid);
	}

	public String getName() {
		return get("name");
	}

	private void setName(String name) {
		set("name", name);
	}

	public String getState() {
		return get("state");
	}

	public void setState(String state) {
		set("state", state);
	}

	private String getUserid() {
		return get("userid");
	}

	private void setUserid(String userid) {
		set("userid", userid);
	}

	private String getPrevid() {
		return get("previd");
	}

	private void setPrevid(String previd) {
		set("previd", previd);
	}

	private String getCanSeen() {
		return get("canseen");
	}

	private void setCanSeen(String canSeen) {
		set("canseen", canSeen);
	}

	public String getSendTime() {
		return get("sendtime");
	}

	private void setSendTime(String time) {
		set("sendtime", time);
	}

	public String getFinishTime() {
		return get("finishtime");
	}

	private void setFinishTime(String time) {
		set("finishtime", time);
	}

	private String getWeituoren() {
		return get("weituoren");
	}

	private void setWeituoren(String weituoren) {
		set("weituoren", weituoren);
	}

	private String getShouldwake() {
		return get("f_shouldwake");
	}

	private void setShouldwake(String shouldWake) {
		set("f_shouldwake", shouldWake);
	}

	private String getTaskid() {
		return get("taskid");
	}

	private void setTaskid(String taskid) {
		set("taskid", taskid);
	}

	private String get(String key) {
		return (String) attributes.get(key);
	}

	private void set(String key, String value) {
		// Hashtable rejects null values, so removing the key is the only way to clear a field.
		if (value == null)
			attributes.remove(key);
		else
			attributes.put(key, value);
	}

	/**
	 * 保存的属性表，改动后调用update()保存
	 */
	public Hashtable getAttributes() {
		return attributes;
	}

	/**
	 * Returns the same live table as getAttributes(), not a copy; changes to it are saved on the
	 * next update().
	 */
	public Hashtable getAttr() {
		return attributes;
	}

	/**
	 * 活动定义，流程定义或其中的活动已不存在时抛出InvalidActivityInstanceException
	 */
	public ActivityDef getDefine() {
		// Needs a non-null process, and the definition is fetched again through the process on
		// every call.
		ProcessDef processDef = getProcess().getDefine();
		if (processDef == null)
			throw new InvalidActivityInstanceException("流程定义不存在：流程="
					+ getProcess().getName() + "，活动=" + getId());
		ActivityDef define = processDef.getActivity(getDefid());
		if (define == null)
			throw new InvalidActivityInstanceException("活动定义不存在：流程="
					+ getProcess().getName() + "，活动定义=" + getDefid() + "，活动=" + getId());
		return define;
	}

	public ProcessInstance getProcess() {
		return process;
	}

	public String getProcessName() {
		if (process == null)
			return null;
		return process.getName();
	}

	/**
	 * 前一个活动，第一个活动为null
	 */
	public ActivityInstance getForeActivityInstance() {
		return foreActivityInstance;
	}

	/**
	 * 处理人
	 */
	public User getPerson() {
		String userid = getUserid();
		// The cache is reused only while its id equals the stored userid, so a userid changed
		// through update(Hashtable) makes the next call look the user up again. The result is null
		// when there is no userid or no EntityManager.
		if (person != null && person.getID().equals(userid))
			return person;
		person = null;
		if (userid != null && EntityManager.getInstance() != null)
			person = EntityManager.getInstance().getUserById(userid);
		return person;
	}

	public void setUser(User user) {
		person = user;
		// Keeps the cached user and the userid column in step; a null user removes the userid
		// column.
		setUserid(user == null ? null : user.getID());
	}

	/**
	 * 发送人：前一个活动的处理人，第一个活动为null
	 */
	public User getSender() {
		if (foreActivityInstance == null)
			return null;
		return foreActivityInstance.getPerson();
	}

	/**
	 * 由本活动产生的后续活动
	 */
	public Set getActivities() {
		return activities;
	}

	public Set getBackActivities() {
		return activities;
	}

	public void setChildProcess(ProcessInstance childProcess) {
		this.childProcess = childProcess;
	}

	public LinkedList getDiversions() {
		return diversions;
	}

	/**
	 * 加入提交时选择的转移，finish()时按转移产生后续活动
	 */
	public void addDiversion(DiversionInstance diversion) {
		diversions.add(diversion);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Restores the transient transfer list so that addDiversion() and finish() work on a
		// deserialized item.
		diversions = new LinkedList();
	}

	public void insert() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// Returning early keeps an item that is already in the session from being saved twice.
		if (session.contains(this))
			return;
		session.save(this);
		// Linking into both sets is what lets getTask(), canCallback() and callback() find this
		// item later.
		process.getActivities().add(this);
		if (foreActivityInstance != null)
			foreActivityInstance.getActivities().add(this);
	}

	public void update() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		// An object already in the session is flushed by Hibernate with the session; only a
		// detached one needs update().
		if (!session.contains(this))
			session.update(this);
	}

	public void update(Hashtable attributes) {
		// Merges the given values over the existing ones. Keys that are not in the argument keep
		// their old values.
		this.attributes.putAll(attributes);
		update();
	}

	/**
	 * 从已办事项中删除，活动仍然保留在流程中
	 */
	public void delete() {
		// Sets canseen to "0", which hides the item from the done list while its row and its links
		// stay in place.
		setCanSeen("0");
		update();
	}

	/**
	 * 开始处理，活动属于任务时由任务检查能否开始
	 */
	public void start(User user) throws Exception {
		// Without a task, start() does nothing.
		Task task = getTask();
		if (task != null)
			task.start(this, user);
	}

	/**
	 * 完成活动：本活动结束，活动所属的任务完成后按选择的转移产生后续活动
	 */
	public void finish() throws Exception {
		// One timestamp is used both for this item's finish time and for the send time of every
		// item created here.
		String now = now();
		setState("结束");
		setFinishTime(now);
		Task task = getTask();
		//任务还不能完成（如会签的其他人没有处理完）时不流转
		if (task != null && !task.canFinish()) {
			// In this branch the queued transfers are kept, and no follow-on items are created.
			task.finish();
			update();
			return;
		}
		//先产生全部后续活动，没有选择处理人时在改动任务之前抛出
		LinkedList created = new LinkedList();
		// Null entries are skipped. A null list from createActivities() is stored as an empty
		// list, which later gets no task.
		for (int i = 0; i < diversions.size(); i++) {
			DiversionInstance diversion = (DiversionInstance) diversions.get(i);
			if (diversion == null)
				continue;
			LinkedList list = diversion.createActivities();
			created.add(new Object[] { diversion, list == null ? new LinkedList() : list });
		}
		if (task != null)
			task.finish();
		for (int i = 0; i < created.size(); i++) {
			Object[] item = (Object[]) created.get(i);
			LinkedList list = (LinkedList) item[1];
			// Each transfer that produced at least one item gets its own new Task. For example,
			// transfers yielding 3 and 0 items give one Task with 3 members and nothing for the
			// second transfer.
			Task newTask = list.isEmpty() ? null : ((DiversionInstance) item[0]).createTask();
			for (int j = 0; j < list.size(); j++) {
				ActivityInstance next = (ActivityInstance) list.get(j);
				next.setState("开始活动");
				next.setSendTime(now);
				// The taskid is set before insert(), so the saved row already carries it.
				next.setTaskid(newTask == null ? null : newTask.getID());
				next.insert();
				if (newTask != null)
					newTask.add(next);
			}
		}
		// Cleared so that a later finish() does not create the same successors again.
		diversions.clear();
		update();
	}

	/**
	 * 活动所属的任务，活动列表按本流程中同一任务的活动重新建立
	 */
	private Task getTask() {
		String taskid = getTaskid();
		// There is no task when the item has no taskid or no TaskManager exists.
		if (taskid == null || TaskManager.getInstance() == null)
			return null;
		Task task = (Task) TaskManager.getInstance().getObject(taskid);
		if (task == null)
			return null;
		// The task's list is rebuilt from the current items of the process that carry the same
		// taskid, this item included.
		task.setActivities(new LinkedList());
		Iterator iter = process.getActivities().iterator();
		while (iter.hasNext()) {
			ActivityInstance item = (ActivityInstance) iter.next();
			if (taskid.equals(item.getAttributes().get("taskid")))
				task.add(item);
		}
		return task;
	}

	/**
	 * 监控者停止活动
	 */
	public void stop(HttpServletRequest request) {
		setState("终止");
		// Stamps the finish time, unlike suspend(), which leaves it untouched.
		setFinishTime(now());
	}

	public void suspend() {
		setState("挂起");
	}

	public void resume() {
		setState("开始活动");
	}

	/**
	 * 前一个活动产生的活动都还在等待处理时才能收回
	 */
	public boolean canCallback() {
		// The first item has no predecessor and so can never be called back.
		if (foreActivityInstance == null)
			return false;
		Iterator iter = foreActivityInstance.getActivities().iterator();
		while (iter.hasNext()) {
			ActivityInstance item = (ActivityInstance) iter.next();
			// One follow-on item that has moved past the waiting state, for example one that is
			// finished or suspended, blocks the callback.
			if (!"开始活动".equals(item.getState()))
				return false;
		}
		return true;
	}

	/**
	 * 收回：删除前一个活动产生的全部活动（包括本活动）及其任务，前一个活动重新等待处理
	 */
	public void callback() {
		ActivityInstance fore = foreActivityInstance;
		if (fore == null)
			return;
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		LinkedList taskids = new LinkedList();
		// The loop walks a copy because it removes entries from the predecessor's set as it goes.
		Iterator iter = new LinkedList(fore.getActivities()).iterator();
		while (iter.hasNext()) {
			ActivityInstance item = (ActivityInstance) iter.next();
			String taskid = (String) item.getAttributes().get("taskid");
			// Task ids are gathered without duplicates so that each task is deleted once. For
			// example, three siblings sharing one task lead to a single delete.
			if (taskid != null && !taskids.contains(taskid))
				taskids.add(taskid);
			fore.getActivities().remove(item);
			item.getProcess().getActivities().remove(item);
			session.delete(item);
		}
		for (int i = 0; i < taskids.size(); i++) {
			Task task = TaskManager.getInstance() == null ? null
					: (Task) TaskManager.getInstance().getObject((String) taskids.get(i));
			if (task != null) {
				task.delete();
				TaskManager.getInstance().remove(task);
			}
		}
		// The predecessor is put back into the unfinished, waiting state so it can be submitted
		// again.
		fore.getAttributes().put("finishtime", NO_TIME);
		fore.setState("开始活动");
		fore.update();
	}

	/**
	 * 转发给另一个用户处理
	 */
	public void transmit(User user) {
		setUser(user);
		update();
	}

	private static String now() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// fixed-width yyyyMMddHHmmss text sorts as strings in time order.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Identity is by id only. An item without an id equals nothing but itself, and its hash
		// code is 0.
		if (!(o instanceof ActivityInstance) || getId() == null)
			return false;
		return getId().equals(((ActivityInstance) o).getId());
	}

	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}
}
