/*
 * X axis of consecutive months. Its bounds come from request parameters whose names are given by
 * the start and end attributes. Labels are yyyymm strings counted forward from start.
 */
package com.telvalia.statchart.datasource.axis;

import com.syratra.tools.BSCalendar;

public class MonthXAxis extends AbstractXAxis{
	BSCalendar start;

	BSCalendar end;

	/**
	 * 从请求中的参数获取日历
	 */
	public void loadDatas() {
		start = getCalendar("start");
		end = getCalendar("end");
	}

	public int getLength() {
		return end.getMonthDispersion(start) + 1;
	}

	public String getData(int index) {
		return start.getCalendarAfterMonth(index).toString("yyyymm");
	}

	private BSCalendar getCalendar(String paramName) {
		String name = configElement.getAttribute(paramName);
		String value = request.getParameter(name);
		// Appends "01" to the parameter value before building the calendar; a missing parameter
		// yields the string "null01".
		return new BSCalendar(value + "01");
	}
}
