/*
 * Writes rows to the t_operatelog table as a BasicEntity. Each public method puts an operate text
 * into the inherited attributes, adding a type for logEntityOperate or a processid for activity
 * logs. recordLog then adds user details, the current time and the table name and calls
 * insertToDB.
 */
package com.syratra.log;

import com.syratra.Entity;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;

import java.util.Hashtable;

public class OperateLog extends BasicEntity {
	private static final long serialVersionUID = 6297339933455619013L;

	private static String tableName = "t_operatelog";

	public OperateLog() {
	}

	public OperateLog(Hashtable ht) {
		super(ht);
	}

	/**
	 * putInBasicAttr must run before insertToDB so the inserted row carries the user and time
	 * columns.
	 */
	private void recordLog(User user) throws Exception {
		putInBasicAttr(user);
		insertToDB();
	}

	/**
	 * The process id is put in before the shared recordLog path so it is written in the same row.
	 */
	private void recordLog(User user, ActivityInstance activity) throws Exception {
		attributes.put("processid", activity.getProcess().getId());
		recordLog(user);
	}

	public void loginLog(User user) throws Exception {
		attributes.put("operate", "登录");
		recordLog(user);
	}

	public void exitLog(User user) throws Exception {
		attributes.put("operate", "退出");
		recordLog(user);
	}

	public void addLog(User user, Entity entity) throws Exception {
		record(user, entity, "增加");
	}

	public void addLog(User user, String operate, ActivityInstance activity) throws Exception {
		record(user, operate, activity);
	}

	public void updateLog(User user, Entity entity) throws Exception {
		record(user, entity, "修改");
	}

	public void deleteLog(User user, Entity entity) throws Exception {
		record(user, entity, "删除");
	}

	/**
	 * The operate text is the operation word followed by fixed phrases carrying the entity's
	 * entitytype attribute and its ID, so the row shows which object was touched.
	 */
	private void record(User user, Entity entity, String operateType) throws Exception {
		String entitytype = (String) entity.getAttributes().get("entitytype");
		String id = entity.getID();
		attributes.put("operate", operateType + "实体类型为" + entitytype + ",ID号为" + id + "的对象.");
		recordLog(user);
	}

	private void record(User user, String operate, ActivityInstance activity) throws Exception {
		attributes.put("operate", operate);
		recordLog(user, activity);
	}

	/**
	 * Failures are rethrown as an unchecked exception with a fixed message.
	 */
	public void recordWebserviceMessage(User operateUser, String operateMessage) {
		try {
			attributes.put("operate", operateMessage);
			recordLog(operateUser);
		} catch (Exception e) {
			throw new RuntimeException("记录日值时发生错误!");
		}
	}

	/**
	 * Unlike recordWebserviceMessage, this keeps the original exception as the cause.
	 */
	public void logEntityOperate(User user, String type, String operateDesc) {
		try {
			attributes.put("type", type);
			attributes.put("operate", operateDesc);
			recordLog(user);
		} catch (Exception e) {
			throw new RuntimeException("记录日志时发生错误!", e);
		}
	}

	private void putInBasicAttr(User user) {
		// A null user skips the user id, name, login ip and login time columns; time and table
		// name are still set.
		if (user != null) {
			attributes.put("userid", user.getID());
			attributes.put("username", user.getName());
			attributes.put("loginip", user.getAttributes().get("loginip"));
			attributes.put("logintime", user.getAttributes().get("logintime"));
		}
		// The time is stored to the minute using BSCalendar's yyyy-mm-dd hh:tt pattern.
		String time = BSCalendar.now().toString("yyyy-mm-dd hh:tt");
		attributes.put("time", time);
		attributes.put("tablename", tableName);
	}
}
