package com.syratra.oa;

import com.syratra.SequenceFind;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AfficheWakeGatherContainer implements WakeGatherContainer{ 
    public void getWake(List list , User User) throws Exception {
        if (!WakeFilter.shouldWake("公告")) return;
        String wakeType = WakeFilter.getWakeType("公告");
        AfficehShowInMainPage asip = (AfficehShowInMainPage)Class.forName("com.syratra.oa.AfficehShowInMainPage").newInstance();
        LinkedList ls = asip.getUserUnRead(User);
        Iterator iter = ls.iterator();
        while(iter.hasNext()){
            SimpleEntity se = (SimpleEntity)iter.next();
            String shouldWake = (String)se.getAttributes().get("f_shouldwake");
            if(shouldWake!=null&&shouldWake.equalsIgnoreCase("no")){
                continue;
            } 
            String title = (String)se.getAttributes().get("f_announcename"); 
            Wake wake = new Wake();
            wake.setTitle(title);
            wake.getAttribute().put("waketype",wakeType);
            wake.getAttribute().put("type","公告");
            wake.getAttribute().put("id",Integer.toString(SequenceFind.getID()));
            wake.getAttribute().put("eventid",se.getID());
            wake.getAttribute().put("waketime",Long.toString(System.currentTimeMillis()));
            list.add(wake);
        } 
    }
    public String getWakeType(){
        return "公告";
    }
}
