/*
 * Counts online forum users in one static counter shared by every instance, and removal never lets
 * it fall below zero.
 */
package com.syratra.website.forum;

public class OnlineUser{

	//在线用户数
	private static int online=0;
	
	public String getOnlineUser()
	{
		return String.valueOf(online);
	}
	//每有一个用户进入论坛，在线用户数增加1
	public void addOnlineUser()
	{
		online++;
	}
	
	public void removeOnlineUser(){
		//所有人退出后服务器的值为0，以后服务器的值一直大于等于0
		//用户退出即count-1
		online--;
		//当在线用户数小于0时则置为0
		if (online<0) online=0;
		
	}



}
