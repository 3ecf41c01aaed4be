/*
 * Draws a month-grid date picker and hands the picked date either to an opener form field through
 * script or to the element's selectedday attribute. init reads the format and target field from
 * the request, draws the starting month and writes today's label. service resolves a clicked day
 * cell, and updateElement then applies navigation and hides the time row when the format lacks
 * "HH". useDateSetArray fills days and showDate draws it, then blanks each slot, so every change
 * to aDate calls the pair in that order.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * Title:        日期选择组件
 */
public class CalendarSelectComponent extends HTMLBasicComponent
		implements ContainerParam {

	/**
	 * Only indices 0 to 36 are filled and drawn, matching cells dayofmonth_0 to dayofmonth_36.
	 */
	private String[] days = new String[42];
	private BSCalendar aDate = BSCalendar.now();
	String action = null;
	String actionValue = null;
	String format = null;
	HTMLBasicComponent parentComponent = null;
	String fieldname = null;
	/**
	 * Turned off in init when the upper-cased format has no "HH"; for example, "yyyy-mm-dd"
	 * becomes "YYYY-MM-DD" and hides the time controls.
	 */
	boolean isShowTime = true;
	String calendar = "";
	/**
	 * Month offset from the current month, taken from the initmonth attribute and applied only in
	 * startdate.
	 */
	String initMonth;
	private boolean isEn = false;

	public CalendarSelectComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		initMonth = element.getAttribute("initmonth");
		setIsEnShow();
		format = request.getParameter("format");
		String parentId = request.getParameter("parentcomponent");
		parentComponent = getComponentByID(request, parentId);
		fieldname = request.getParameter("fieldname");
		// A format request parameter overrides the element's format attribute.
		if (format == null) {
			format = element.getAttribute("format");
		}
		if (format != null) {
			format = format.toUpperCase();
			if (format.indexOf("HH") < 0) {
				isShowTime = false;
			}
		}
		startdate();
		setToday();
	}

	private void setIsEnShow() {
		if (getElement().hasAttribute("en")) {
			isEn = true;
		}
	}

	private boolean getIsEnShow() {
		return isEn;
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		String selectedday = request.getParameter("selectedday");
		action = request.getParameter("itemaction");
		actionValue = request.getParameter("itemValue");
		calendar = element.getAttribute("calendar");
		if (selectedday == null || selectedday.equals("")) {
			return;
		}
		// Any other value is the id of the clicked day cell, whose text becomes the formatted
		// date. The literal "null" clears the target instead.
		if (!selectedday.equals("null")) {
			Element e = (Element) ExtendElement
					.findElements(element, "id", selectedday).get(0);
			selectedday = getDay(e);
		}
		if (selectedday.equals("null")) {
			selectedday = "";
		}
		// The calendar attribute decides where the date goes; any other value drops it.
		if (calendar.equals("calendarselect")) { //calendar select
			setFieldValue(parentComponent, fieldname, selectedday);
		} else if (calendar.equals("calendarpage")) { //calendar page
			element.setAttribute("selectedday", selectedday);
		}
	}

	protected void updateElement() throws Exception {
		super.updateElement();
		if ((action != null) && (!action.equals("")))
			setItemAction(action);
		if (!isShowTime) {
			Element e = (Element) ExtendElement.findElements(element, "type",
					"time").get(0);
			ExtendElement.removeChilds(e);
		}
	}

	/**
	 * Known actions step aDate by one unit or set a field directly. Any other non-empty action
	 * with a value is sent by reflection to a public set<action>(String) method: itemaction "hour"
	 * with value "7" calls setHour("7"). Failures are silently ignored.
	 */
	private void setItemAction(String itemaction) {
		int i = 0;
		if (itemaction.equals("previousyear")) {
			setPreviousYear();
		} else if (itemaction.equals("nextyear")) {
			setNextYear();
		} else if (itemaction.equals("previousmonth")) {
			setPreviousMonth();
		} else if (itemaction.equals("nextmonth")) {
			setNextMonth();
		} else if (itemaction.equals("previoushour")) { //set hour
			i = aDate.getHour();
			// Hour and minute steps change aDate only; the grid is not redrawn, and setTime below
			// refreshes the displayed time.
			aDate.setHour(--i);
		} else if (itemaction.equals("nexthour")) {
			i = aDate.getHour();
			aDate.setHour(++i);
		} else if (itemaction.equals("previousminute")) { //set minute
			i = aDate.getMinute();
			aDate.setMinute(--i);
		} else if (itemaction.equals("nextminute")) {
			i = aDate.getMinute();
			aDate.setMinute(++i);
		} else if (itemaction.equals("setyear")) {
			setYear(actionValue);
		} else if (itemaction.equals("setmonth")) {
			setMonth(actionValue);
		} else if (itemaction.equals("setday")) {
			try {
				// A non-numeric day value is ignored and the date is left unchanged.
				aDate.setDay(Integer.parseInt(actionValue));
			} catch (NumberFormatException e) {
			}
		} else if ((itemaction == null) || ("".equals(itemaction))) {
		} else if ((actionValue == null) || ("".equals(actionValue))) {
		} else {
			// getMethod finds only public methods taking one String, such as setHour, setMinute,
			// setMonth and setYear.
			String functionName = "set" + itemaction;
			try {
				Method method = getClass().getMethod(functionName,
						new Class[] { "".getClass() });
				method.invoke(this, new String[] { actionValue });
			} catch (InvocationTargetException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			}
		}
		if (isShowTime) {
			setTime();
		}
	}

	public void setHour(String hourValue) {
		try {
			int value = Integer.parseInt(hourValue);
			aDate.setHour(value);
			useDateSetArray();
			showDate();
		} catch (NumberFormatException e) {
		}
	}

	public void setMinute(String minuteValue) {
		try {
			int value = Integer.parseInt(minuteValue);
			aDate.setMinute(value);
			useDateSetArray();
			showDate();
		} catch (NumberFormatException e) {
		}
	}

	public void setMonth(String monthValue) {
		try {
			int value = Integer.parseInt(monthValue);
			aDate.setMonth(value);
			useDateSetArray();
			showDate();
		} catch (NumberFormatException e) {
		}
	}

	public void setYear(String yearValue) {
		try {
			int value = Integer.parseInt(yearValue);
			aDate.setYear(value);
			useDateSetArray();
			showDate();
		} catch (NumberFormatException e) {
		}
	}

	private void setNextYear() {
		int i = aDate.getYear();
		aDate.setYear(++i);
		useDateSetArray();
		showDate();
	}

	private void setPreviousYear() {
		int i = aDate.getYear();
		aDate.setYear(--i);
		useDateSetArray();
		showDate();
	}

	private void setNextMonth() {
		int i = aDate.getMonth();
		aDate.setMonth(++i);
		useDateSetArray();
		showDate();
	}

	private void setPreviousMonth() {
		int i = aDate.getMonth();
		aDate.setMonth(--i);
		useDateSetArray();
		showDate();
	}

	/**
	 * Moves aDate to day 1 and uses its weekday minus one as the leading blank count. February has
	 * 29 days for years divisible by 400 (2000) or by 4 but not 100 (2024), and 28 for century
	 * years not divisible by 400 (1900). A 31-day month with offset 6 fills indices 6 to 36, the
	 * largest case, which is why 37 cells are used.
	 */
	private void useDateSetArray() {
		aDate.setDay(1);
		int dayNumber = 31;
		int year = aDate.getYear();
		int dayOfWeek = aDate.getDayOfWeek() - 1;
		int month = aDate.getMonth();
		if ((month == 4) || (month == 6) || (month == 9) || (month == 11)) {
			dayNumber = 30;
		}
		if (month == 2) { //month=2
			if ((year % 100) == 0 && (year % 400) == 0) {
				dayNumber = 29;
			}
			if ((year % 100) == 0 && (year % 400) != 0) {
				dayNumber = 28;
			}
			if ((year % 100) != 0 && (year % 4) == 0) {
				dayNumber = 29;
			}
			if ((year % 100) != 0 && (year % 4) != 0) {
				dayNumber = 28;
			}
		}
		for (int i = 0; i < dayOfWeek; days[i++] = "")
			;
		for (int i = 0; i < dayNumber; i++) {
			days[i + dayOfWeek] = (i + 1) + "";
		}
		// Blanks the trailing slots after the last day, up to index 36.
		for (int i = dayNumber + dayOfWeek; i < 37; days[i++] = "")
			;
	}

	/**
	 * Writes the month and year labels and all 37 day cells. The grandparent of the cell showing
	 * today's date in the current month and year gets the attrname attribute set to attrvalue;
	 * every other cell's grandparent gets it set to "". Each slot is then blanked, so days must be
	 * refilled before the next call.
	 */
	private void showDate() {
		BSCalendar now = BSCalendar.now();
		Element monthofdate = (Element) ExtendElement.findElements(element,
				"id", "monthofdate").get(0);
		Element yearofdate = (Element) ExtendElement.findElements(element,
				"id", "yearofdate").get(0);
		String monthDate = getMonthDate();
		ExtendElement.replaceElementContext(monthofdate, getPage()
				.getDocument().createTextNode(monthDate));
		monthofdate.setAttribute("value", Integer.toString(aDate.getMonth()));
		String yearDate = getYearDate();
		ExtendElement.replaceElementContext(yearofdate, getPage()
				.getDocument().createTextNode(yearDate));
		yearofdate.setAttribute("value", Integer.toString(aDate.getYear()));
		Element e = (Element) ExtendElement.findElements(element, "name",
				"selectedday").get(0); // 保存选中日期的元素
		String attrname = e.getAttribute("attrname");
		String attrvalue = e.getAttribute("attrvalue");
		for (int i = 0; i < 37; i++) {
			Element dayofmonth = (Element) ExtendElement.findElements(element,
					"id", "dayofmonth_" + i).get(0);
			ExtendElement.replaceElementContext(dayofmonth, getPage()
					.getDocument().createTextNode(days[i]));
			// Short-circuit order means parseInt is reached only for non-empty slots, so blank
			// cells cannot throw.
			if ((days[i] == null || days[i].equals(""))
					|| (now.getYear() != aDate.getYear())
					|| (now.getMonth() != aDate.getMonth())
					|| (now.getDay() != Integer.parseInt(days[i]))) {
				((Element) dayofmonth.getParentNode().getParentNode())
						.setAttribute(attrname, "");
			} else {
				((Element) dayofmonth.getParentNode().getParentNode())
						.setAttribute(attrname, attrvalue);
			}
			days[i] = "";
		}
	}

	/**
	 * In English mode this is the bare number, for example 3 → "3"; otherwise a suffix character
	 * follows it.
	 */
	private String getMonthDate() {
		int month = aDate.getMonth();
		if (getIsEnShow()) {
			return (new StringBuilder(String.valueOf(month))).toString();
		} else {
			return (new StringBuilder(String.valueOf(month))).append("\u6708")
					.toString();
		}
	}

	private String getYearDate() {
		int year = aDate.getYear();
		if (getIsEnShow()) {
			return (new StringBuilder(String.valueOf(year))).toString();
		} else {
			return (new StringBuilder(String.valueOf(year))).append("\u5E74")
					.toString();
		}
	}

	/**
	 * Reads the day number from the cell's first text child, sets it on aDate and formats the
	 * whole date with format.
	 */
	private String getDay(Element e) {
		String s = e.getFirstChild().getNodeValue();
		int dayOfMonth = Integer.parseInt(s);
		aDate.setDay(dayOfMonth);
		return aDate.toString(format);
	}

	/**
	 * Starts from now plus initMonth months; an initmonth of "1" shows next month. Day 1 is set
	 * before the grid is built.
	 */
	private void startdate() {
		aDate = BSCalendar.now();
		if (initMonth != null && !initMonth.equals("")) {
			aDate.setMonth(aDate.getMonth() + Integer.parseInt(initMonth));
		}
		aDate.setDay(1);
		useDateSetArray();
		showDate();
	}

	private void setToday() {
		Element e = (Element) ExtendElement.findElements(element, "type",
				"today").get(0);
		String today = getTodayShow();
		ExtendElement.replaceElementContext(e, getPage().getDocument()
				.createTextNode(today));
		if (isShowTime) {
			setTime();
		}
	}

	private String getTodayShow() {
		BSCalendar now = BSCalendar.now();
		if (getIsEnShow()) {
			return now.toString("dd-mm-yy");
		} else {
			return (new StringBuilder("\u4ECA\u5929\u662F")).append(
					now.toString("YYYY\u5E74M\u6708D\u65E5")).toString();
		}
	}

	/**
	 * Puts the numbers in each element's value attribute and shows them padded with spaces, for
	 * example hour 9 → " 9 ".
	 */
	private void setTime() {
		Element hour = (Element) ExtendElement.findElements(element, "id",
				"hour").get(0);
		Element minute = (Element) ExtendElement.findElements(element, "id",
				"minute").get(0);
		hour.setAttribute("value", Integer.toString(aDate.getHour()));
		minute.setAttribute("value", Integer.toString(aDate.getMinute()));
		ExtendElement.replaceElementContext(hour, getPage().getDocument()
				.createTextNode((new StringBuilder(" ")).append(aDate.getHour())
						.append(" ").toString()));
		ExtendElement.replaceElementContext(minute, getPage().getDocument()
				.createTextNode((new StringBuilder(" "))
						.append(aDate.getMinute()).append(" ").toString()));
	}

	/**
	 * Emits script that sets the named field of the opener's first form and closes the window.
	 * Both strings pass through escapeScript so that they fit inside single-quoted literals.
	 */
	public void setFieldValue(HTMLBasicComponent parentComponent,
			String fieldname, String calendar) throws Exception {
		getPage().showMessage(
				(new StringBuilder("opener.document.forms[0]['")).append(
						escapeScript(fieldname)).append("'].value='").append(
						escapeScript(calendar)).append(
						"';window.close()").toString());
	}

	/**
	 * 转义放入脚本单引号字符串中的文本
	 */
	private String escapeScript(String s) {
		// String.valueOf turns null into "null". Quotes, backslashes and line breaks are escaped,
		// for example O'Neil → O\'Neil, and < and > become \x3c and \x3e, so the text cannot close
		// a surrounding script tag.
		String text = String.valueOf(s);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\':
				result.append("\\\\");
				break;
			case '\'':
				result.append("\\'");
				break;
			case '"':
				result.append("\\\"");
				break;
			case '<':
				result.append("\\x3c");
				break;
			case '>':
				result.append("\\x3e");
				break;
			case '\r':
				result.append("\\r");
				break;
			case '\n':
				result.append("\\n");
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}

	public void initParam(HttpServletRequest request, HashMap params) {

	}
}
