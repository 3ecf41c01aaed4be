/*
 * Keeps an in-memory list of deleted users read from t_deleteduser and finds them by their id
 * attribute. load fills the list from the table, while add and remove change only the list, and
 * the three synchron methods do nothing.
 */
package com.syratra.user;

import com.syratra.Manager;
import com.syratra.dbtools.DBTools;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedList;

//被删除的用户
public class DeletedUserManager implements Manager{

	private static final long serialVersionUID = -6563283470710811256L;
	private LinkedList users = new LinkedList();
	
	public void load() throws Exception {
		String sql = "select * from t_deleteduser";
		try {
			String[][] deleteduser = DBTools.executeQueryWithTableHead(sql);
			if ( deleteduser != null ) {
				// Row 0 of the result holds the column names, so the loop starts at row 1; a null
				// result leaves the list as it was.
				for (int i = 1; i < deleteduser.length; i++) {
					DeletedUser s = new DeletedUser(DBTools.getAttributes(deleteduser, i));
					add(s);
				}
			}
		} catch (SQLException e) {
			// A query failure is only printed, so load returns normally with the list unchanged.
			System.out.println("从数据库表中装载删除用户错误，表名为：t_deleteduser");
		}
	}

	
	//通过删除用户的ID得到其对象
	public Object getObject(String ID) {
		// Linear scan comparing the id attribute as text; the first match is returned, and null
		// comes back when no user matches.
		for ( int i = 0; i < users.size(); i++ ) {
			DeletedUser deleteduser = (DeletedUser)users.get(i);
			String id = deleteduser.getAttributes().get("id").toString();
			if (id.equals(ID))
				return deleteduser;
		}
		return null;
	}
	
	/**
	 * 从管理器中将被删除的用户移除
	 * @param user
	 */
	public void remove(DeletedUser user){
		users.remove(user);
	}
	
	/**
	 * 将被删除的用户增加到管理器中
	 * @param user
	 */
	public void add(DeletedUser user){
		users.add(user);
	}

	public void synchronAdd(String className, Hashtable attributes) {
		
	}


	public void synchronRemove(String id) {
		
	}


	public void synchronUpdate(String id, Hashtable attributes) {
		
	}


	
}
