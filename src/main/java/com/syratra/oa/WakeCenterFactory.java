/*
 * Singleton that returns a user's due reminders of one type and keeps their state in
 * WakeCenterGroup between calls. A fresh WakeCenter is gathered and merged with the stored one, so
 * earlier wake times and flags are kept. The result is filtered to the wakes that are now due, and
 * the merged center is stored back.
 */
package com.syratra.oa;

import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WakeCenterFactory {

	/**
	 * 
	 * 用于提取符合条件的提醒
	 * 
	 */
	private static WakeCenterGroup wcg = WakeCenterGroup.getInstance();
	private static WakeCenterFactory self = new WakeCenterFactory();
	
	private WakeCenterFactory(){	
	}
	
	public static WakeCenterFactory getInstance(){
		return self;
	}
	public WakeCenter getWakeCenter(User user,String type) throws Exception{
		WakeCenter wakecenter = new WakeCenter(user,type);
		List l = new LinkedList();
		// Each fresh wake is replaced by every stored wake that has the same eventid. Fresh wakes
		// with no match, or with no eventid, are kept as new, and stored wakes whose event no
		// longer appears are dropped.
		if(wcg.getWakeCenterByUserAndType(user, type)!= null){
			WakeCenter wa = wcg.getWakeCenterByUserAndType(user, type);
			Iterator iter = wakecenter.getUserWake().iterator();
			while(iter.hasNext()){
				Wake wake = (Wake)iter.next();
				boolean find =false;
				Iterator i = wa.getUserWake().iterator();
				while(i.hasNext()){
					Wake w = (Wake)i.next();
					if(wake.getEventID() != null && w.getEventID() != null){
						if(wake.getEventID().equals(w.getEventID())){
							l.add(w);
							find =true;
						}
					}
				}
				if(!find){
					l.add(wake);
				}
			}
			wakecenter=new WakeCenter(user,l,type);
			return wakecenter;
		}else{
			return wakecenter;
		}
	}
	
	public List getWakeByUserAndType(User user, String type) throws Exception{
		List list = new LinkedList();
		WakeCenter wakecenter = getWakeCenter(user,type);
		long nowtime = System.currentTimeMillis();
		Iterator iter = wakecenter.getUserWake().iterator();
		while(iter.hasNext()){
			Wake wake = (Wake)iter.next();
			long time = wake.getWakeTime();
			// A due wake has its time pushed forward by the user's frequency in minutes, so it is
			// not returned again until then; for example, a frequency of 60 adds 3,600,000 ms.
			if(wake.isWake() && time <= nowtime){
				list.add(wake);
				int frequency = getWakeFrequency(user,wake.getWakeType());
				wake.getAttribute().put("waketime", Long.toString(time + frequency * 60 * 1000));
			}
		}
		// Storing the merged center carries the new wake times into the next call.
		wcg.updateWakeCenterByUser(user,wakecenter,type);
		return list;
	}
	
	public int getWakeFrequency(User user, String type)throws Exception{
		int frequency = 60;
		// single quotes are doubled so the values stay inside the SQL literals
		String[][] d = DBTools.executeQueryWithTableHead(" select f_remindfrequency from t_remindconfig where userid='"
				+String.valueOf(user.getID()).replace("'", "''")+"'"
				+" and f_functionmodule='"+String.valueOf(type).replace("'", "''")+"' ");
		// Row 0 holds the column heads. A missing data row, an empty value, 未设置, or text that
		// cannot be parsed keeps the default of 60 minutes.
		if(d.length>1){
			String f = d[1][0];
			if(f!= null && !f.equals("") && !f.equals("未设置")){
				try{
					frequency=Integer.parseInt(f);
				}catch(Exception e){
					System.out.print("用户提醒设定频率不符合规范");
				}
			}
		}
		return frequency;
	}
	
	public Map getAllWakeCenterByUser(User user){
		return wcg.getAllCenterByUser(user);
	}
	
}
