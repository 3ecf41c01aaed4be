/*
 * Selects users for a role. init looks up the role from the parentid parameter and fails when none
 * is found. setResult adds each chosen user, or every child user of a chosen resource that is not
 * a user, to that role. getChecked marks users the role already holds.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.workflow.support.AllUserSelector;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class GroupHaveUserModel extends AllUserSelector{
	private static final long serialVersionUID = -5263489814543395236L;

	private Role role;
	public void init(HttpServletRequest request)throws Exception{
		try{
			EntityManager manager = (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
			String parentID = request.getParameter("parentid");
			role = (Role)manager.getObject(parentID);
			if (role == null)
				throw new Exception("没有找到角色：" + parentID);
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public void setResult(String result)throws Exception{	
		LinkedList items = Tools.stringToLinkedList(result);
		for ( int i = 0; i < items.size(); i++ ) {
			EntityManager manager = (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
			BasicResource resource = (BasicResource)manager.getObject((String)items.get(i));
			// A resource that is not a user contributes all its child users, and a user is added
			// itself.
			if ( !(resource instanceof User) ){
			  LinkedList v = resource.getChildUser();
			  for ( int j = 0; j < v.size(); j++ ) {
			      role.addUser((User)v.get(j));
			  }
			}
			if ( resource instanceof User) {
				role.addUser((User)resource);
			}
		}
	}
	
	public boolean isContain(LinkedList users,Resource res){
		for ( int i = 0; i < users.size(); i++ ) {
			User u = (User)users.get(i);
			// Matches by identity rather than equals, so only the very object held by the role
			// counts.
			if (u == res)
				return true;
		}
		return false;
	}
	
	public boolean getChecked(Object o){
		try {
			if ( role != null) {
				return isContain(role.getUsers(),(Resource)o);
			} else {
				return false;
			}
		} catch (Exception e ) {
			e.printStackTrace();
			return false;
		}
	}
}
