/*
 * Builds one day's schedule view. Before the model runs, replaceSelfParameter picks the day from
 * the request. It writes that day into the element's condition attribute in place of #day#, and it
 * retitles the headtitle element. The day starts as the current date and is replaced by a "day"
 * parameter if one is sent. It is replaced again by "selectedday", which names a day cell and
 * takes its year and month from the yearofdate and monthofdate inputs.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class KalendarTodayComponent extends HTMLWithoutHeadPageTableComponent {
	private BSCalendar selectedday = BSCalendar.now();

	public KalendarTodayComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	private void setSelectDay(HttpServletRequest request) {
		String day = request.getParameter("day");
		if (day != null && !day.equals("")) {
			selectedday = new BSCalendar(day);
		}
		// "selectedday" is read after "day", so when both are sent the cell-based choice wins.
		day = request.getParameter("selectedday");
		if (day != null && !day.equals("")) {
			selectedday = getSelectedDay(day);
		}
	}

	private void processDate(HttpServletRequest request){
		//设置当前日期
		setSelectDay(request);
		// 设置参数condition中的#day#变量
		String cond = element.getAttribute("cond");
		// The template stays in cond and only the result goes to condition, so each request
		// substitutes into the unmodified #day# text again.
		cond = cond.replaceAll("#day#", selectedday.toString());
		element.setAttribute("condition", cond);
		// 设置标题
		Element e = (Element)ExtendElement.findElements(element,"type","headtitle").get(0);
		String s = selectedday.toString("yyyy年m月d日") + " 日程安排";
		ExtendElement.replaceElementContext(e,s);
	}


	// The model filters its rows with the condition before service runs, so the chosen day and
	// its condition are set here, ahead of the model.
	protected void replaceSelfParameter(HttpServletRequest request, HTMLBasicComponent component) {
		processDate(request);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws
	Exception {
		super.service(request,response);
	}

	/**
	 * The day argument is the id of a cell whose first text child holds the day number. For
	 * example, month value "3" and cell text "7" give the year value followed by "03" and "07".
	 */
	protected BSCalendar getSelectedDay(String day) {
		Element yearofdate = (Element) ExtendElement.findElements(element,
				"id", "yearofdate").get(0);
		String year = yearofdate.getAttribute("value");
		Element monthofdate = (Element) ExtendElement.findElements(element,
				"id", "monthofdate").get(0);
		String month = monthofdate.getAttribute("value");
		int m = Integer.parseInt(month);
		// Single-digit parts are zero-padded so month and day each contribute two characters.
		if (m < 10) {
			month = "0" + month;
		}

		Element dayofdate = (Element) ExtendElement.findElements(element, "id",
				day).get(0);
		Text text = (Text) ExtendElement.findElementContext(dayofdate).get(0);
		day = text.getData();
		int d = Integer.parseInt(day);
		if (d < 10) {
			day = "0" + day;
		}

		String cal = year + month + day;
		return new BSCalendar(cal);
	}
}
