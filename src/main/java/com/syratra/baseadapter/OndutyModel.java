/*
 * Narrows the rows loaded by the base table model on each service call. It keeps only entities
 * whose zhibanleixing equals the component's ondutytype attribute. Then, if timearea is set, it
 * keeps only those whose f_starttime date lies between today and timearea days later.
 */
package com.syratra.baseadapter;

import com.syratra.tools.BSCalendar;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按值班类型及时间范围过滤数据的表格模型
 */
public class OndutyModel extends HTMLBasicTableModelAdapter {
	/**
	 * now is fixed when the model is created, so the time window is measured from then, not from
	 * each request.
	 */
	private BSCalendar now = BSCalendar.now();

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
	}
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception { 
		super.service(request,response);
		String type = component.getElement().getAttribute("ondutytype");	 
		// The type filter always runs, and rows without zhibanleixing are dropped.
		datas = dataFilter(datas,type);
		
		String timeArea = component.getElement().getAttribute("timearea");
		if(timeArea!=null && !timeArea.equals("")){
			datas = dataFilterWithTime(datas,timeArea);
		}
	}
	
	private List dataFilterWithTime(List datas,String timeArea) {		
		List result = new LinkedList();
		Iterator iter = datas.iterator();
		while(iter.hasNext()){
			SimpleEntity item = (SimpleEntity)iter.next();
			if(isTimeArea(item,timeArea)){
				result.add(item);
			}
		}
		return result;
	}
	
	private boolean isTimeArea(SimpleEntity item,String timeArea){
		String startTime = (String)item.getAttributes().get("f_starttime");
		BSCalendar afterDay = now.getCalendarAfterDay(Integer.parseInt(timeArea));
		// Compares the first ten characters of f_starttime as strings against today and the end
		// day, both inclusive. For example, timearea "7" keeps rows starting today through seven
		// days on.
		if (startTime.substring(0, 10).compareTo(now.toString("yyyy-mm-dd")) >= 0
				&& startTime.substring(0, 10).compareTo(
						afterDay.toString("yyyy-mm-dd")) <= 0) {
			return true;
		}
		return false;
	}
	
	private List dataFilter(List datas,String type){		
		LinkedList result = new LinkedList();
		Iterator iter = datas.iterator();
		while(iter.hasNext()){
			SimpleEntity item = (SimpleEntity)iter.next();
			String onDutyType = (String)item.getAttributes().get("zhibanleixing");
			if(onDutyType!=null && onDutyType.equals(type)){
				result.add(item);
			}
		}
		return result;
	}
}
