/*
 * Holds a copy of a user's attribute table: one constructor copies a live user's attributes and
 * writes them as a row of t_deleteduser, and the other only wraps attributes already read back
 * from that table.
 */
package com.syratra.user;

import com.syratra.dbtools.DBTools;

import java.util.Hashtable;

/**
 * 被删除的用户
 */
public class DeletedUser extends User{
	private static final long serialVersionUID = 4833469457854702414L;

	public DeletedUser(User user)throws Exception{
		//得到user的参数表并复制给自己,再插入被删除的用户表中
		this.getAttributes().putAll(user.getAttributes());
		DBTools.insert("t_deleteduser", this.getAttributes());	
	}
	
	/**
	 * 用已有的参数表构造被删除的用户
	 * @param attrs
	 */
	public DeletedUser(Hashtable attrs) {
		this.getAttributes().putAll(attrs);
	}
}
