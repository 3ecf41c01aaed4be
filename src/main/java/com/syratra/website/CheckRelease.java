/*
 * Runs as a background thread that, once an hour, goes over every stored Content and moves it
 * between published and unpublished by date. A content marked for release with a start date on or
 * before today becomes published and gets today as its release time; a published content whose end
 * date has arrived is unpublished and no longer marked for release. Dates are compared as
 * eight-digit yyyyMMdd numbers built by getDate.
 */
package com.syratra.website;

import com.syratra.EntityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 检测启动线程
 * 检测内容是否过期
 * 检测内容是否可以发布
 * 
 */
public class CheckRelease extends Thread{
	/**
	 * Static, so only the first CheckRelease instance to run enters the loop; later threads return
	 * at once.
	 */
	private static boolean first = true;
    public CheckRelease() throws Exception{
    	
    }
    public void run(){
    	if(!first){
    		return;
    	}
    	first = false;
        try {
            // Errors from loading contents or from sleep end the loop and the thread, while errors
            // inside the two checks are caught there so that the pass continues.
            while (true) {
                LinkedList news = EntityManager.getInstance().getObjects("com.syratra.website.Content");
                String currentdate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
                
                int current = getDate( currentdate ) ;
                Iterator iter = news.iterator();
                while(iter.hasNext()){
                	Content c = (Content)iter.next();
                	// State is read once and passed to both checks, so a content published by
                	// checkStrart in this pass is checked against its end date only in the next
                	// pass.
                	String state =(String) c.getAttributes().get("state");
                	checkStrart(c,state,current);//监测开始发布时间
                	checkEnd(c,state,current);//检测结束发布时间
                }
                sleep(1000*3600);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    private void checkStrart(Content c,String state,int currentdate) throws Exception{
    	String startdate = (String) c.getAttributes().get("startdate");
    	String isRelease = (String)c.getAttributes().get("isrelease");
        if("未发布".equals(state) && "true".equals(isRelease) && startdate!=null && !startdate.equals("")){//可以发布
        	try {
            	int start = getDate(startdate);
            	// A result of 0 from getDate marks an unreadable date, and such content is skipped
            	// instead of being treated as due.
            	if(start != 0 && currentdate != 0 && start<=currentdate){
            		c.getAttributes().put("state","已发布");
            		//设置发布时间
            		String time = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
            		c.getAttributes().put("releasetime",time);
            		c.update();
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void checkEnd(Content c,String state,int currentdate) throws Exception{
    	String enddate = (String) c.getAttributes().get("enddate");
        if("已发布".equals(state) && enddate!=null && !enddate.equals("")){//发布到期则撤销
        	try{
            	int end = getDate(enddate);
            	if(end != 0 && currentdate != 0 && end<=currentdate){
            		c.getAttributes().put("state","未发布");
            		c.getAttributes().put("isrelease","false");
            		c.update();
           		}
            }catch (Exception e) {
                e.printStackTrace();
            }
 		}
    }
    /**
     * Keeps characters 0-3, 5-6 and 8-9 of a "yyyy-MM-dd" string, giving a yyyyMMdd number where
     * later days compare larger; input too short or not numeric returns 0.
     */
    private int getDate(String date ){
    	int i=0;
    	try {
			date = date.substring(0,4) + date.substring(5,7) + date.substring(8,10);
			i = Integer.parseInt(date);
		} catch (Exception e) {
			
		}
		return i ;
    }
}
