/*
 * Keeps a calendar position and shows it as week-based year and week number, e.g. "2005年 第32周".
 * service() reads the week request parameter to step a week back or forward, return to today, or
 * jump to a searched week. getContext() renders the resulting fields.
 */
package com.syratra.tools;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLContextModel;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTMLWeekContextModel implements HTMLContextModel {
  
	/**
	 * Declared before year and weekOfYear because their initialisers read it; both start at the
	 * current week.
	 */
	Calendar calendar = new GregorianCalendar();
  private int year = calendar.getWeekYear();
  private int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

  public String getContext() {
    String result = null;
    result = year +"年 " + "第" + weekOfYear + "周";
    return result;
  }

  public void init(HttpServletRequest request) throws Exception {

  }

  public void service(HttpServletRequest request,
                      HttpServletResponse response) throws Exception {
    if (request.getParameter("week") != null) {
      String value = request.getParameter("week");
      if (value.equals("previous")) {
        setPreviousWeek();
      }
      else if (value.equals("next")) {
        setNextWeek();
      }
      else if (value.equals("today")) {
        setTodayWeek();
      }
      else if (value.equals("search")) {
        // The calendar is moved to the searched week, so a later previous or next steps from it.
        year = Integer.parseInt(request.getParameter("searchyear"));
        // A missing or non-numeric searchyear or searchweek makes parseInt throw.
        weekOfYear = Integer.parseInt(request.getParameter("searchweek"));
        // setWeekDate keeps the current day of the week, so the calendar lands on the same weekday
        // inside the searched week.
        calendar.setWeekDate(year, weekOfYear, calendar.get(Calendar.DAY_OF_WEEK));
      }
    }
  }

  public void setComponent(HTMLBasicComponent
                           component) {

  }

  public void updatePageElement(HTMLBasicComponent
                                c) throws Exception {
  }

  public void setNextWeek() {
    // Adding seven days to DAY_OF_YEAR rolls across year ends.
    calendar.add(Calendar.DAY_OF_YEAR, 7);
    // Near year end WEEK_OF_YEAR can already be 1, so the week-based year is shown.
    year = calendar.getWeekYear();
    weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
  }

  public void setPreviousWeek() {
    calendar.add(Calendar.DAY_OF_YEAR, -7);
    year = calendar.getWeekYear();
    weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

  }

  public void setTodayWeek() {
    // A fresh calendar at the current time, so later steps count from today.
    calendar = new GregorianCalendar();
    year = calendar.getWeekYear();
    weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

  }

}
