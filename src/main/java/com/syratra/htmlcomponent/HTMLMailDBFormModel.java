/*
 * Form model that saves a record stamped with the logged-in user. service records the session
 * user's id. updateAttributes later writes that id into processid and userid, inserts or updates
 * the row, then merges the submitted values and updates once more.
 */
package com.syratra.htmlcomponent;

import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTMLMailDBFormModel extends HTMLDBFormModel implements HTMLFormModel {
	private String userid = new String();

	public HTMLMailDBFormModel() {

	}

	public void updateAttributes(Hashtable ht) throws Exception {

		attributes.put("processid", userid);
		attributes.put("userid", userid);
		String[][] result = DBTools.executeQueryWithTableHead("select * from " + tableName + " where id=" + (String) attributes.get("id"));
		// The query result carries a header row first, so length 1 means no row has this id yet
		// and length 2 means one row exists.
		if (result.length == 1) {
			DBTools.insert(tableName, attributes);
		}
		if (result.length == 2) {
			DBTools.update(tableName, (String) attributes.get("id"), attributes);
		}

		parentID = null;
		attributes.putAll(ht);
		DBTools.update(tableName, (String) attributes.get("id"), attributes);

	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.service(request, response);
		// The session must hold a loginUser object before updateAttributes runs, or the stamped id
		// stays empty.
		userid = ((User) request.getSession().getAttribute("loginUser")).getID();
	}

}
