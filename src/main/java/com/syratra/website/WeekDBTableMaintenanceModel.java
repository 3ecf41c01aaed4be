/*
 * Loads the rows of tableName for one year and week-of-year pair into datas. The "week" request
 * parameter moves that pair back or forward a week, to the current week, or to a searched year and
 * week. calendar, year and weekOfYear are instance fields, so the shown week carries over between
 * service calls on the same model. After the query, column 7 text is rewritten for display.
 */
package com.syratra.website;

import com.syratra.dbtools.DBTools;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WeekDBTableMaintenanceModel extends RightDBTableModelAdapter{
  /**
   * previous, next, today and search move this calendar, so a later previous/next steps from the
   * week that is shown.
   */
  Calendar calendar = new GregorianCalendar();
  /**
   * Field initializers run top to bottom, so calendar exists before year and weekOfYear are read
   * from it.
   */
  private int year = calendar.get(Calendar.YEAR);
  private int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
  public WeekDBTableMaintenanceModel() {
  }
  public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    String value = null;
    if (request.getParameter("week")!=null){
      value = request.getParameter("week");
      if (value.equals("previous")){
        setPreviousWeek();
      }else if (value.equals("next")){
        setNextWeek();
      }else if (value.equals("today")){
        setTodayWeek();
      }else if (value.equals("search")){
        // A missing or non-numeric searchyear or searchweek throws NumberFormatException, which is
        // ignored, so the current week is kept.
        try{
          int searchYear = Integer.parseInt(request.getParameter("searchyear"));
          int searchWeek = Integer.parseInt(request.getParameter("searchweek"));
          year = searchYear;
          weekOfYear = searchWeek;
          calendar.set(Calendar.YEAR, year);
          calendar.set(Calendar.WEEK_OF_YEAR, weekOfYear);
        }catch(NumberFormatException e){
        }
      }
    }
    // year and weekOfYear are ints, so only digits (and a possible minus sign) reach the SQL text.
    String sql = "select * from "+tableName+" where year="+String.valueOf(year)+" and weekofyear="+String.valueOf(weekOfYear);
    datas = DBTools.executeQueryWithTableHead(sql);
    //替换第7列中的换行和连续空格，以便页面显示。
    for (int i=1;i<datas.length;i++){
      String context = datas[i][6];
      context = context.replaceAll("\r\n","#B#br/#S#");
      context = context.replaceAll("  ","\ue5e5");
      datas[i][6] = context;
    }
  }
  public void setNextWeek(){
    // year is the date's calendar year, as WeekDBFormModel stores it. Near year end the pair can
    // read as the old year with week 1.
    calendar.add(Calendar.DAY_OF_YEAR,7);
    year = calendar.get(Calendar.YEAR);
    weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
  }
  public void setPreviousWeek(){
    // Moves back seven days from the shown week, then reads both fields from the moved calendar.
    calendar.add(Calendar.DAY_OF_YEAR,-7);
    year = calendar.get(Calendar.YEAR);
    weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
  }
  public void setTodayWeek(){
    // Replaces the calendar, so later previous and next steps count from now.
    calendar = new GregorianCalendar();
    year = calendar.get(Calendar.YEAR);
    weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
  }
}
