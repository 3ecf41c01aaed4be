package com.syratra.oa;

import com.syratra.user.User;

import java.util.List;

/**
 * A collector of one user's pending reminders. getWake appends to the caller's list.
 */
public interface WakeGatherContainer
{
	/**
	 * 
	 * 获得所有与用户相关的需要提醒内容，放入list中。
	 * 
	 * @param list
	 * @param user
	 */
	public void getWake(List list , User user)throws Exception;
	
	/**
	 * 
	 * 获得该收集器所能接受的消除提醒对象的类类型
	 * 
	 * @return String
	 */
	public String getWakeType();
}
