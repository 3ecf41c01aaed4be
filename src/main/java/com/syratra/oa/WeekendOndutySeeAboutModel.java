/*
 * Builds a weekend duty table for display. After the base adapter loads rows, service keeps only
 * weekend duty rows. With a request condition it then keeps the rows matching every condition
 * entry and removes the style attribute of the first displaycontrol element. Without a condition
 * it lays out Saturday and Sunday rows for week offsets 0 to 4, fills gaps with blank rows and
 * writes the covered span into the shijiankuadu element. The shared now calendar gets Sunday as
 * its first day of week in init, so init has to run before service for the week arithmetic to use
 * it.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.tools.BSCalendar;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 周末值班有关人的值班
 *
 */
public class WeekendOndutySeeAboutModel extends HTMLBasicTableModelAdapter{
	
	/**
	 * Captured when the instance is created, not on each request.
	 */
	BSCalendar now = BSCalendar.now();

	@Override
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		now.setFirstDayOfWeek(Calendar.SUNDAY);
	}
	
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		String type = "周末值班";
		
		if(this.condition !=null && !this.condition.isEmpty()){
			datas = dataFilter(datas, type);
			datas = dataFilterWithCondition(datas, this.condition);
			LinkedList elements =ExtendElement.findElementsOfAttr(this.component.getElement(),"displaycontrol");
			Element e = (Element)elements.get(0);
			e.removeAttribute("style");
		}
		else {
			datas = dataFilter(datas, type);
			datas = dataFilterWithTime(datas);
		}
	}

	private List dataFilterWithCondition(List datas, Hashtable condition) {
		List result = new LinkedList();
		Object[] keys = condition.keySet().toArray();
		Iterator iter = datas.iterator();
		while(iter.hasNext()){
			SimpleEntity item = (SimpleEntity)iter.next();
			boolean matched = true;
			// Stops checking at the first mismatch; a row missing a condition key fails, and since
			// a Hashtable holds no null values, value is never null here.
			for(int i = 0;i<keys.length&&matched;i++){
				String key = (String)keys[i];
				String value = (String)condition.get(key);
				matched = value.equals(item.getAttributes().get(key));
			}
			if(matched)
				result.add(item);
		}
		return result;
	}

	/**
	 * 根据当前的日期获取从本周起五周的周末值班数据
	 * @param datas
	 * @return
	 */
	private List dataFilterWithTime(List datas) {
		List result = new LinkedList();
		boolean getFirstTime = false;
		SimpleEntity firstTime = null;
		SimpleEntity endTime = null;
		// Always yields exactly ten rows, a Saturday slot (day offset 6) then a Sunday slot
		// (offset 7) for each week offset, e.g. week 0 fills rows 0 and 1 and week 4 fills rows 8
		// and 9.
		for(int i =0;i<=4;i++){
			SimpleEntity saturday = getOndutyData(datas, i, 6);
			if(saturday!=null){
				// firstTime ends up as the earliest real row found and endTime as the latest; both
				// stay null when no real row exists, which displayInfo turns into a blank span.
				if(!getFirstTime){
					firstTime = saturday;
					getFirstTime = true;
				}
				endTime = saturday;
				result.add(saturday);
			}
			else{
				SimpleEntity nullData = new SimpleEntity();
				nullData.getAttributes().putAll(getNullData());
				result.add(nullData);
			}
			SimpleEntity sunday = getOndutyData(datas, i, 7);
			if(sunday!=null){
				if(!getFirstTime){
					firstTime = sunday;
					getFirstTime = true;
				}
				endTime = sunday;
				result.add(sunday);
			}
			else {
				SimpleEntity nullData = new SimpleEntity();
				nullData.getAttributes().putAll(getNullData());
				result.add(nullData);
			}
		}
		displayInfo(firstTime,endTime);
		return result;
	}
	
	/**
	 * 只能用来查询值班时间，不能用于执行，因为修改了starttime的属性，只保留了年月日数据
	 * 展示时间
	 * @param firstTime
	 * @param endTime
	 */
	private void displayInfo(SimpleEntity firstTime, SimpleEntity endTime) {
		// A page without the shijiankuadu element throws; otherwise the element gets either the
		// start and end dates or a single space.
		LinkedList elements = ExtendElement.findElements(this.component.getElement(), "name", "shijiankuadu");
		Element element = null;
		if(elements.size()>0){
			element = (Element)elements.get(0);
			if(firstTime!=null && endTime!=null){
				String startTime = (String)firstTime.getAttributes().get("f_starttime");
				String end = (String)endTime.getAttributes().get("f_starttime");
				ExtendElement.replaceElementContext(element, "从"+startTime+"到"+end);
			}
			else
				ExtendElement.replaceElementContext(element, " ");
		}
		else
			throw new RuntimeException("值班查看，从页面得显示时间跨度元素错误");
		
	}

	/**
	 *  找到某天号的值班信息
	 * @param datas
	 * @param weeks 从现在开始的第几周
	 * @param day 周几
	 * @return SimpleEntity
	 */
	private SimpleEntity getOndutyData(List datas, int weeks, int day) {
		List temp = new LinkedList();
		SimpleEntity result = null;
		BSCalendar monday = now.getFirstDayOfAfterWeek(weeks);
		BSCalendar someDay = monday.getCalendarAfterDay(day);
		Iterator iter = datas.iterator();
		while(iter.hasNext()){
			SimpleEntity item = (SimpleEntity) iter.next();
			String startTime = (String)item.getAttributes().get("f_starttime");
			// Matching rows have f_starttime cut to its first ten characters in place; because the
			// same list is scanned again for each slot, a row cut earlier still compares the same,
			// and a null or shorter f_starttime throws.
			if(startTime.substring(0, 10).compareTo(someDay.toString("yyyy-mm-dd"))==0){
				item.getAttributes().put("f_starttime", startTime.substring(0,10));
				temp.add(item);
			}
		}
		// With several rows for one day, the first in list order is used and a message is printed.
		if(temp.size()>1){
			System.out.println("值班数据有误！有多条数据，取第一条");
			result = (SimpleEntity) temp.get(0);
			return result;
		}
		if(temp.size()==1){
			result = (SimpleEntity) temp.get(0);
			return result;
		}
		return null;
	}

	/**
	 * 判断值班类型
	 * @param datas
	 * @param type
	 * @return
	 */
	private List dataFilter(List datas, String type) {
		List result = new LinkedList();
		Iterator iter = datas.iterator();
		while(iter.hasNext()){
			SimpleEntity item = (SimpleEntity) iter.next();
			String onDutyType = (String) item.getAttributes().get("zhibanleixing");
			if(onDutyType != null && onDutyType.equals(type)){
				result.add(item);
			}
		}
		return result;
	}
	
	private Hashtable getNullData(){
		Hashtable result = new Hashtable();
		String id = null;
		try {
			// Each placeholder row gets its own new ID; a failure to obtain one is rethrown
			// unchecked.
			id = ""+SequenceFind.getID();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		result.put("id", id);
		// The placeholder fields hold a full-width space rather than an empty string.
		result.put("title", "　");
		result.put("zhibanleixing", "　");
		result.put("f_starttime", "　");
		result.put("f_finishtime", "　");
		result.put("f_content", "　");
		return result;
	}

}
