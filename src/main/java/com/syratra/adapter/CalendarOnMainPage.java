/*
 * Lists the logged-in user's calendar entries whose parentid falls in a window from three days
 * before today to three days after, sorted by parentid and then start hour. It reuses the column
 * layout and cell filling of CalendarTableModel. The static block sends timing messages to an HTML
 * log file under the application's logs folder, and errors while creating the handler are
 * swallowed.
 */
package com.syratra.adapter;

import com.syratra.Tools;
import com.syratra.user.User;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CalendarOnMainPage extends CalendarTableModel {
    private static Logger logger = null;
    static{
    	try{
    		logger=Logger.getLogger("CalendarOnMainPage");
    		logger.addHandler(new FileHandler(Tools.getAbsolutePath()+"/logs/CalendarOnMainPage%u.html"));
    		logger.setUseParentHandlers(false);
    	}catch(SecurityException e){
    	}catch(IOException e){
    	}
    }
    public CalendarOnMainPage() throws Exception{
        super();
    }




    public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		User user=(User)request.getSession().getAttribute("loginUser");
		String userid=user.getID();
		Hashtable ht=new Hashtable();
		ht.put("userid",userid);
		LinkedList allCalendars = CalendarTools.FindCalendarsByAttr(ht);
		Calendar calendar = new GregorianCalendar();
		Date now = new Date();
		calendar.setTime(now);
		calendar.add(calendar.DATE,-3);
		String startDate = getFormatDate(calendar.getTime());
		// Adding 6 days to the date already moved back 3 gives today plus three days.
		calendar.add(calendar.DATE,6);
		String endDate = getFormatDate(calendar.getTime());
		calendars.clear();
		//计算起止时间差
		long time = System.currentTimeMillis();
		for(int i = 0; i < allCalendars.size(); i++){
			CalendarFormModel tempCalendar = (CalendarFormModel)allCalendars.get(i);
			String tempDate = (String)tempCalendar.getAttributes().get("parentid");
			// Plain string comparison, where ; sorts after every digit: an 8-digit parentid equal
			// to the bare start day sorts below startDate and is skipped, while one equal to the
			// bare end day also sorts below endDate and is kept.
			if(tempDate.compareTo(startDate)>=0 && endDate.compareTo(tempDate)>=0){
				calendars.add(tempCalendar);
			}
		}
		long st = System.currentTimeMillis()-time;
		time = System.currentTimeMillis();
		// Only steps slower than 100 ms are logged.
		if(st>100)
			logger.log(Level.INFO,"取得符合条件的日程安排的时间:"+st);
		calendars = compositor(calendars,"parentid","starthour");
		st = System.currentTimeMillis()-time;
		time = System.currentTimeMillis();
		if(st>100)
			logger.log(Level.INFO,"按时间顺序排序的时间:"+st);
    }


    public String getFormatDate(Date date){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    	String time  = sdf.format(date);
    	// Subtracting 100 lowers the month digits by one, the reverse of the +1
    	// CalendarTableModel.service applies when it shows a parentid as a date: 20240315 becomes
    	// 20240215;.
    	time = String.valueOf(Integer.parseInt(time)-100)+";";
    	return time;
    }
}
