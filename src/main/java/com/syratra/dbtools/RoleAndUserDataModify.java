/*
 * Copies role membership from roles to users: each t_role row lists its users, and the role id is
 * appended to each listed user's comma-separated roles value in t_user. A failure while reading or
 * updating a user is rethrown, so it reaches the catch in dataDispose, is printed and ends the run
 * with earlier updates kept.
 */
package com.syratra.dbtools;

import com.syratra.Tools;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class RoleAndUserDataModify {

	public void dataDispose(Map map)
	{
		try{
			String querySql = "select id,users from t_role ";
			String[][] datas = DBTools.executeQueryWithTableHead(querySql);
			// Row 0 holds the column names, so data starts at index 1.
			for(int i = 1;i < datas.length;i++)
			{
				Map attrs = DBTools.getAttributes(datas,i);
				String id = (String)attrs.get("id");
				String users = (String)attrs.get("users");
				setRoleToUser(id,users);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void setRoleToUser(String roleId,String users)
	{
		LinkedList usersList = Tools.stringToLinkedList(users);	
		Iterator usersIter = usersList.iterator();
		while(usersIter.hasNext())
		{
				String userId = (String)usersIter.next();
				String roleValue = getRolesValue(userId);
				// For example, roles "r1" and role "r2" give "r1,r2", while a missing or empty
				// value gives just "r2".
				if(roleValue != null && !roleValue.equals(""))
				{
					roleValue = roleValue + "," + roleId;
				}
				else
					roleValue = roleId;
					updateUserRolesData(userId,roleValue);
		}
	}
	
	private static String getRolesValue(String userId)
	{
		try{
		// escape quotes so the id cannot break out of the SQL literal
		String safeId = userId == null ? null : userId.replace("'", "''");
		String sql = "select roles from t_user where id = '" + safeId + "'";
		String[][] datas = DBTools.executeQueryWithTableHead(sql);
		// Fewer than two rows means only the head came back, so no such user exists.
		if(datas.length < 2)
			return null;
		return datas[1][0];
		}catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	private static void updateUserRolesData(String userId,String roleValue)
	{
		try{
			Hashtable map = new Hashtable();
			map.put("roles",roleValue);
			DBTools.update("t_user",userId,map);
		}catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
