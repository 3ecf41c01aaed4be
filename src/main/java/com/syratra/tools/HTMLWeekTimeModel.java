/*
 * Holds the Monday of a displayed week and renders that week as "start-end", in the format taken
 * from the component's format attribute; service() moves it by seven days on previous or next.
 */
package com.syratra.tools;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLContextModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTMLWeekTimeModel implements HTMLContextModel {

	/**
	 * getFirstDayOfWeek gives that week's Sunday at midnight, and one day later is Monday.
	 */
	private BSCalendar monday = BSCalendar.now().getFirstDayOfWeek().getCalendarAfterDay(1);
	private String format = null;

	public HTMLWeekTimeModel() {
	}

	public String getContext() {
		// format stays null until setComponent runs, and toString(format) then throws when it
		// upper-cases the format.
		String start = monday.toString(format);
		String end = monday.getCalendarAfterDay(6).toString(format);
		return start + "-" + end;
	}

	public void init(HttpServletRequest request) throws Exception {
	}

	public void service(
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		if (request.getParameter("week") != null) {
			String value = request.getParameter("week");
			if (value.equals("previous")) {
				monday = monday.getCalendarAfterDay(-7);
			}
			else if (value.equals("next")) {
				monday = monday.getCalendarAfterDay(7);
			}
			else if (value.equals("today")) {

			}
		}
	}
	public void setComponent(HTMLBasicComponent component) {
		format=component.getElement().getAttribute("format");
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

}
