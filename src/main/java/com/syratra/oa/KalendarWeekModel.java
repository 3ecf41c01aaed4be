/*
 * Supplies seven child parameter sets, one per day of the week holding the selected date.
 * getInitParams(number) goes back to the week's first day and moves forward by number days. It
 * pairs each date with the condition captured in init.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KalendarWeekModel implements HTMLTableContainerModel {
	private BSCalendar selectedday = BSCalendar.now();
	private String condition = "";


	public KalendarWeekModel() {
	}

	public void init(HttpServletRequest request) throws
			Exception {
		condition = request.getParameter("condition");
		// An empty condition is stored as null, so every child receives null rather than "".
		if(condition == null || condition.equals("")){
			condition = null;
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse
			response) throws
			Exception {

	}

	public void setComponent(HTMLBasicComponent component) {

	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {

	}

	public int getCount() {
		// getInitParams adds number days to the week's first day, so indices 0 to 6 cover the
		// whole week.
		return 7;
	}

	public HashMap getInitParams(int number) {
		HashMap result = new HashMap();

		// 取选中日期所在周的第一天，再向后推number天
		int i = selectedday.getDayOfWeek(1);
		// Example: if i is 3, the date moves back 2 days; with number 4, the child gets the day 4
		// days after that.
		BSCalendar firstDay = selectedday.getCalendarAfterDay( -(i - 1));

		BSCalendar day = firstDay.getCalendarAfterDay(number);
		result.put("day", day);

		  result.put("condition", condition);

		return result;
	}


	public void setSelectedDay(BSCalendar calendar) {
		this.selectedday = calendar;
	}
}
