/*
 * Represents one sign sentence (content plus the owning user's id), stored as a row of "signtable"
 * and mirrored in the in-memory list of the "sign" manager. insert gives it a fresh sequence id,
 * writes the row and registers it with the manager. delete removes the row, then the manager
 * entry. update writes the current attribute table back. service inserts once a parent id is known
 * and the request carries action "confirm".
 */
package com.syratra.user;

import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignSentence extends AdvancedSimpleEntity {

	private static final long serialVersionUID = -6749774134074770926L;

	/**
	 * Holds id, content and userid; getAttributes returns this same table, so callers edit it
	 * directly.
	 */
	private Hashtable attribute = new Hashtable();

	public void init(HttpServletRequest request) throws Exception{
	}
	
	/**
	 * Used when rows are loaded from the database; stores only the owning user's ID, not the User
	 * object.
	 */
	public void setAttrbutes(String id, String content, User user) {
		attribute.put("id", id);
		attribute.put("content", content);
		attribute.put("userid", user.getID());

	}

	public void insert() throws Exception {
		// Any id already present is overwritten by a newly allocated one before the row is
		// written.
		getAttributes().put("id",Integer.toString(SequenceFind.getID()));
		try {
			DBTools.insert("signtable", getAttributes());
		} catch (SQLException e) {
             throw e;
		}
		// The manager is updated only after the database insert succeeds; a rethrown SQLException
		// skips this step.
		SignSentencesManger manager = (SignSentencesManger) ManagerGroup.getManagerGroup().getManager("sign");
		manager.add(this);
	}

	public void update() throws Exception {

		try {
			DBTools.update("signtable", (String) getAttributes().get("id"), attribute);
		} catch (SQLException e) {
			throw e;
		}
	}

	public void delete() throws Exception {

		try {
			DBTools.delete("signtable", (String) getAttributes().get("id"));
		} catch (SQLException e) {
			throw e;
		}
		SignSentencesManger manager = (SignSentencesManger) ManagerGroup.getManagerGroup().getManager("sign");
		manager.remove((String) getAttributes().get("id"));
	}

	public String getID() {
		return null;
	}

	/**
	 * The user comes from the session attribute "loginUser". parentID survives across requests
	 * until a confirm arrives, and is cleared after insert, so the next sentence needs a new
	 * parentid.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		User user = (User) request.getSession().getAttribute("loginUser");
		if (parentID == null)
			parentID = request.getParameter("parentid");
		if (parentID != null && "confirm".equals(request.getParameter("action"))) {
			getAttributes().put("userid", user.getID());
			insert();
			parentID = null;
		}
	}

	/**
	 * Only "content" is copied across; without it nothing is written.
	 */
	public void updateAttributes(Hashtable ht) throws Exception {
		if (ht.get("content") == null)
			return;
		getAttributes().remove("content");
		getAttributes().put("content", ht.get("content"));
		update();
	}

	public Hashtable getAttributes() {
		return attribute;
	}

	public Iterator getOptions(String name) throws Exception {
		return null;
	}

	public String getContent() {
		return (String) attribute.get("content");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.baseadapter.SimpleEntity#createRelation()
	 */
	public void createRelation() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.baseadapter.SimpleEntity#sychronDelete()
	 */
	public void sychronDelete() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.baseadapter.SimpleEntity#sychronUpdate(java.util.Hashtable)
	 */
	public void sychronUpdate(Hashtable attributes) {

	}
	public void setComponent(HTMLBasicComponent component) {
	}
	public void updatePageElement(HTMLBasicComponent c) throws Exception{
		
	}
}
