/*
 * Represents one calendar activity of the logged-in user, stored in table t_calendar and
 * registered with the entity manager. service prepares a new entry from the parentid parameter,
 * sets its start date, marks it as not out and records the session user's ID. The first
 * updateAttributes call after that inserts the row with a new sequence ID. Every call merges the
 * submitted values and updates the row by ID, and isOutWithDate tests a date and hour against the
 * stored start and end.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户的周活动安排实体
 *
 */
public class CalendarFormModel extends AdvancedSimpleEntity {
	private static final long serialVersionUID = 6754637808572664879L;
	/**
	 * 用户ID
	 */
	private String userID = new String();
	/**
	 * 属性
	 */
	private Hashtable attributes = new Hashtable();
	private String tableName = "t_calendar";
	/**
	 * 父ID
	 */
	private String parentID = null;

	/**
	 * Constructor
	 */
	public CalendarFormModel() {
	}
	/**
	 * Constructor
	 * @param ht
	 */
	public CalendarFormModel(Hashtable ht) {
		// The given table becomes the attribute map itself, so later changes through either
		// reference are shared.
		attributes = ht;
	}

	public void init(HttpServletRequest request) throws Exception {
	}

	/**
	 * @see com.syratra.baseadapter.AdvancedSimpleEntity#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception {
		//查找所属于的ID
		if (parentID == null)
			parentID = request.getParameter("parentid");
		 //parentid中的月份从0开始计数，转换为yyyy-MM-dd的开始日期
		 if (parentID!=null)
		 {		
			// Characters 4 and 5 hold a zero-based month, so "05" becomes "6" and is padded to
			// "06". Characters 0 to 3 and 6 to 7 are kept around it.
			String month = String.valueOf(Integer
					.parseInt(parentID.substring(4,6)) + 1);
			if (month.length() < 2)
				month = "0" + month;
		
			String s =
				parentID.substring(
					0,
					4)
					+ "-"
					+ month
					+ "-"
					+ parentID.substring(
						6,
						8);								
			attributes.put("starttime",s);
			attributes.put("isout","否");
		 }
		// This requires a loginUser in the session. Without one, getID throws a
		// NullPointerException.
		User user = (User)request.getSession().getAttribute("loginUser");
		userID = user.getID();

	}

	public void setComponent(HTMLBasicComponent component) {
	}

	public void updatePageElement(HTMLBasicComponent tc) throws Exception {
	}

	/**
	 * 修改匹配
	 * @see com.syratra.baseadapter.AdvancedSimpleEntity#updateAttributes(java.util.Hashtable)
	 */
	public void updateAttributes(Hashtable ht) throws Exception {
		if (parentID != null) {
			attributes.put("userid",userID);
			attributes.put("parentid",parentID);
			// insert runs before the submitted values are merged, so the new row holds only the
			// prepared attributes until update writes the rest.
			insert();
			parentID = null;
		}
		attributes.putAll(ht);
		update();
	}

	public Hashtable getAttributes() {
		return attributes;
	}

	public Iterator getOptions(String name) throws Exception {
		return null;
	}

	public void insert() throws Exception {
		//设置ID
		String id = Integer.toString(SequenceFind.getID());
		attributes.put("id",id);
		EntityManager entitymanager =(EntityManager) ManagerGroup
			.getManagerGroup()
			.getManager("entity");
		entitymanager.add(this);
		DBTools.insert(tableName,attributes);

	}
	/**
	 * 修改
	 */
	public void update() throws Exception {
		DBTools.update(tableName, getID(), attributes);

	}
	/**
	 * 删除
	 */
	public void delete() throws Exception {
		EntityManager entitymanager =
			(EntityManager) ManagerGroup
				.getManagerGroup()
				.getManager("entity");
		entitymanager.remove(this);
		DBTools.delete(tableName, getID());
	}
	
	public String getID() {
		return (String) attributes.get("id");
	}
	/**
	 * @param date
	 * @param hour
	 * @return boolean
	 * 判断用户在此日期此时段内是否有外出活动
	 */
	public boolean isOutWithDate(String date, String hour) {
		boolean isAt = true;
		try {
			String s = date + hour;
			String start =
				(String) attributes.get("starttime")
					+ (String) attributes.get("starthour");
			String end =
				(String) attributes.get("endtime")
					+ (String) attributes.get("endhour");
			// The comparison is on concatenated strings and is strictly exclusive, so it follows
			// time order only when every part has a fixed width. A value equal to start or end
			// counts as not out, as does any exception.
			if (start.compareTo(s) < 0 && s.compareTo(end) < 0) {
				isAt = true;
			} else {
				isAt = false;
			}
		} catch (Exception e) {
			isAt = false;
		}
		return isAt;
	}
	public void createRelation() {
	}

	public void sychronDelete() {
	}

	public void sychronUpdate(Hashtable attributes) {
	}
}
