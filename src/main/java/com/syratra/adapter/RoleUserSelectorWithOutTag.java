package com.syratra.adapter;

import com.syratra.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RoleUserSelectorWithOutTag extends RoleUserSelector {

	private static final long serialVersionUID = -1016808066013245999L;
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm");
	/**
	 * These defaults hold until service runs for the first time.
	 */
	private String date ="0000-00-00";
	private String time = "00:00";

	public RoleUserSelectorWithOutTag() {
	}
	/**
	 * 添加服务时间获取。
	 * @param request
	 * @param response
	 */
	public void service(HttpServletRequest request,HttpServletResponse response) {
		super.service(request,response);
		Date now = new Date();
		String nowStr;
		synchronized (simpleDateFormat) {
			nowStr = simpleDateFormat.format(now);
		}
		// The pattern has no separator, so the first 10 characters are yyyy-MM-dd and the rest is
		// HH:mm on a 24-hour clock.
		date = nowStr.substring(0,10);
		time = nowStr.substring(10,nowStr.length());
	}
	
	/* (non-Javadoc)
	 * @see com.syratra.adapter.RoleUserSelector#getUserName(com.syratra.user.User)
	 */
	public String getUserName(User user)  {
		String name = (String)user.getAttributes().get("name");
		// The out marker depends on the time of the last service call, not on the user's f_isout
		// attribute.
		if(CalendarTools.isOut(date,time,user)){
			name = name+"【外出】";
		}
		return name;
	}
}
