package com.syratra.adapter;

import com.syratra.user.User;
import com.syratra.workflow.support.DepartmentUserSelector;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DepartmentUserSelectorWithOutTag extends DepartmentUserSelector {
	private static final long serialVersionUID = -985556587865317261L;
	/**
	 * There is no separator between day and hour, so the first 10 characters are the date and the
	 * rest is HH:mm. HH is the 24-hour clock.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm");
    /**
     * These defaults are what getUserName checks until service has run.
     */
    private String date = "0000-00-00";
    private String time = "00:00";

    public void service(HttpServletRequest request, HttpServletResponse response) {
        super.service(request,response);
        Date now = new Date();
        String nowStr;
        synchronized (simpleDateFormat) {
            nowStr = simpleDateFormat.format(now);
        }
        date = nowStr.substring(0,10);
        time = nowStr.substring(10,nowStr.length());
    }

    public String getUserName(User user){
        String name = (String)user.getAttributes().get("name");
        // Each call queries that user's outing entries, and the marker is appended when one
        // matches now.
        if(CalendarTools.isOut(date,time,user))
            name = name +"【外出】";
        return name;
    }
}
