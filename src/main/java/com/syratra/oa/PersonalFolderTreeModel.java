/*
 * Supplies the folder tree for the logged-in user. init takes the user from the session, so it
 * must run before the other methods use it. The root is the user's first folder, and children are
 * the folders whose "parentid" matches the node and whose "userid" is this user. Nodes are
 * PersonalFolder entities, named by their "name" attribute and identified by entity id.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class PersonalFolderTreeModel implements HTMLTreeModel {
	
	/**
	 * Read from the session attribute "loginUser" in init; every lookup below depends on it.
	 */
	protected User user=null;

	public Object getRootNode() throws Exception {
		// The first folder found for the user is used as the root, and null is returned when the
		// user has none.
		String userid=user.getID();
		LinkedList list = EntityManager.getInstance().getObjects(
				"com.syratra.oa.PersonalFolder", "userid", userid);
		
		if (list.size()==0||list==null) {	
				return null;
		} else {
				return list.get(0);
		}
	}
	public LinkedList getChildNodes(Object node) throws Exception {
		LinkedList result = new LinkedList();
		if (node == null)
			return result;
		try {
			// Children are looked up by this node's id in "parentid"; a failure is printed and
			// rethrown.
			LinkedList list = EntityManager.getInstance().getObjects(
					"com.syratra.oa.PersonalFolder", "parentid", this.getID(node));

			// 过滤其他用户自定义文件夹树
			for (int i = 0; i < list.size(); i++) {
				Entity entity = (Entity) list.get(i);
				String userid = (String) entity.getAttributes().get("userid");

				// Folders without a "userid", or belonging to another user, are left out of the
				// tree.
				if (userid != null && userid.equals(user.getID())) {
					result.add(list.get(i));
				}
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public String getName(Object node) throws Exception {
		// The displayed label is the folder's "name" attribute.
		return ((PersonalFolder) node).toString();
	}

	public String getID(Object node) throws Exception {
		return ((PersonalFolder) node).getID();
	}

	public Object getObject(String ID) throws Exception {
		return EntityManager.getInstance().getObject(ID);
	}

	public void setContextNode(Element nodeLink, Object modelNode)
			throws Exception {
		
	}

	public void init(HttpServletRequest request) throws Exception {
		// The user comes from the session on every init, so the tree follows whoever is logged in
		// for that request.
		user = (User) request.getSession().getAttribute("loginUser");
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
	}

	public void setComponent(HTMLBasicComponent component) {
		
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		
	}
	public String getIcon(Object node) {
		return null;
	}

}
