/*
 * Static helpers over CalendarFormModel entities. FindCalendarsByAttr queries them by attribute
 * values. getOutCalendarsWithUser narrows that to one user's entries whose isout attribute has the
 * value given in the code. isOut asks each of those whether it covers a given date and hour.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.LinkedList;

public class CalendarTools {
    public CalendarTools() {
    }

    public static boolean isOut(String date,String hour,User user){
        LinkedList result = new LinkedList();
        LinkedList outCalendars = getOutCalendarsWithUser(user);
        for(int i=0;i<outCalendars.size();i++){
            CalendarFormModel temp = (CalendarFormModel)outCalendars.get(i);
            if(temp.isOutWithDate(date,hour)){
                result.add(temp);
            }
        }
        boolean isOut;
        // True when at least one of the user's out entries covers the date and hour.
        if(result.size()>0){
            isOut = true;
        }else{
            isOut = false;
        }
        return isOut;
    }

	public static LinkedList getOutCalendarsWithUser(User user){
        LinkedList result = new LinkedList();
        String userid=user.getID();
        Hashtable ht=new Hashtable();
        ht.put("userid",userid);
        ht.put("isout","是");
        result = FindCalendarsByAttr(ht);
        return result;
    }

	public static LinkedList FindCalendarsByAttr(Hashtable ht){
        try{
            return EntityManager.getInstance().getObjects("com.syratra.adapter.CalendarFormModel",ht);
        }catch(Exception e){
            System.out.println("日程安排中可能不包含所指定的属性！");
        }
        return new LinkedList();
    }

}
