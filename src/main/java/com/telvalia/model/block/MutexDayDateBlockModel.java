/*
 * Builds a two-level table head with one column per day from a start date to an end date. Level 0
 * shows the day of the month and level 1 shows the weekday name. Both calendars start at the
 * current time, and init shifts each one by its month offset and sets its day from the component
 * element, so setComponent must run before init. Column names are worked out from the start day
 * and roll into the next month once the day number passes the start month's length.
 */
package com.telvalia.model.block;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 输入结束日期与开始日期之间的日和周数
 * 
 * attributes：
 * 	startMonth,开始月：0代表本月，1下个月,-1上个月
 * 	endMonth,结束月：
 * 	startDay,开始日
 * 	endDay,结束日
 * 
 */
public class MutexDayDateBlockModel implements MultiLevelTableHeadModel {
	//页面组件
	protected HTMLBasicComponent component = null;
	private BSCalendar startCalendar=BSCalendar.now();
	private BSCalendar endCalendar=BSCalendar.now();
	public void init(HttpServletRequest request) throws Exception {
		setDate();
	}
	 /**
	  * Adds startMonth and endMonth to the current month before setting the day, so the day lands
	  * in the shifted month; for example startMonth=-1 and startDay=25 give the 25th of last
	  * month. Each of the four attributes must parse as an int, or Integer.parseInt throws
	  * NumberFormatException and init fails.
	  */
	 private void setDate() {
		 int startMonth=Integer.parseInt(component.getElement().getAttribute("startMonth"));
		 int endMonth=Integer.parseInt(component.getElement().getAttribute("endMonth"));
		 int startDay=Integer.parseInt(component.getElement().getAttribute("startDay"));
		 int endDay=Integer.parseInt(component.getElement().getAttribute("endDay"));
		 startCalendar.setMonth(startCalendar.getMonth()+startMonth);
		 endCalendar.setMonth(endCalendar.getMonth()+endMonth);
		 startCalendar.setDay(startDay);
		 endCalendar.setDay(endDay);
	}
	/**
	 * 修改单元格内容（显示样式）
	 * @param td
	 * @param doc
	 * @param row
	 * @param col
	 */
	public void modifyCellValue(Element td, Document doc, int row, 	int col) {
	}
	/**
	 * 得到修改表单使用的字段类型，输入框是：char|待选取框 是：select
	 * @param col
	 * @return
	 */
	public String getType(int col) {
		return null;
	}
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	}
	/**
	 * 设置组件
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}
	public int getColumnCount(int level) {
		// The count is one more than the day dispersion the calendar reports between the two
		// dates, whatever level is asked for.
		return  endCalendar.getDayDispersion(startCalendar)+1;
	}
	/**
	 * i:代表列的顺序
	 * level:是层数
	 */
	public String getColumnName(int level, int i) {
		String result="";
		if(level==0){
			result=getNumberDay(i)+"";
		}else if(level==1){
			result=getChinaDay(i);
		}
		return result;
	}
	private int getNumberDay(int col) {
		int result=0;
		int startDay=startCalendar.getDay();
		// Past the start month's last day the column wraps into the next month: with startDay=28
		// in a 30-day month, col=5 gives 33>30, so the result is 5-(30-28)=3.
		if((startDay+col)>startCalendar.getDaysOfMonth()){
			result=col-(startCalendar.getEndDayOfMonth().getDay()-startDay);
		}else{
			result=startDay+col;
		}
		return result;
	}
	private String getChinaDay(int col) {
		String result="";
		int startDay=startCalendar.getDay();
		if((startDay+col)>startCalendar.getDaysOfMonth()){
			int day=col-(startCalendar.getEndDayOfMonth().getDay()-startDay);
			// An overflowing day is set on a copy of endCalendar, so its weekday is taken from the
			// end date's month and year.
			BSCalendar temp=(BSCalendar) endCalendar.clone();
			temp.setDay(day);
			result=temp.getChinaNumberOfWeek(temp.getDayOfWeek()-1);
		}else{
			int day=startDay+col;
			BSCalendar temp=(BSCalendar) startCalendar.clone();
			temp.setDay(day);
			result=temp.getChinaNumberOfWeek(temp.getDayOfWeek()-1);
		}
		return result;
	}
	
	public int getColumnCount() {
		return  endCalendar.getDayDispersion(startCalendar)+1;
	}
	public String getColumnName(int index) {
		return null;
	}
	public int getRowCount() {
		return 0;
	}
	public void setCondition(String condition) {
	}
}
