/*
 * Form model for a weekly record table. With an "id" parameter it loads that row's attributes.
 * With neither "id" nor "parentid" it gathers the submitted values of the form's handled elements
 * and adds "year" and "weekofyear" derived from the "time" value before calling updateAttributes.
 * With only "parentid" it keeps that value as parentID the first time.
 */
package com.syratra.website;

import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLDBFormModel;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.tools.BSCalendar;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class WeekDBFormModel extends HTMLDBFormModel {
 public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
    if (request.getParameter("id")!=null){
      String id = request.getParameter("id");
      //id直接拼入sql，只允许整数
      if (!id.matches("-?\\d+")){
        throw new Exception("id参数不合法");
      }
      // The check above limits id to an optional minus sign and digits. Row 1 is the first data
      // row after the column-head row.
      String[][] result = DBTools.executeQueryWithTableHead("select * from "+tableName+" where id="+id);
      attributes  = DBTools.getAttributes(result,1);
    }else if (request.getParameter("parentid")==null){
      //处理添加情况，只要得到要插入的属性值就可以了。
      //得到要处理的元素。
      Hashtable hashtable = new Hashtable();
      LinkedList deals = ((HTMLFormComponent)this.component).getDealElements();
      for (int i=0;i<deals.size();i++){
        Element dealElement = (Element)deals.get(i);
        String objectName = dealElement.getAttribute("name");
        if (objectName==null){
          throw new Exception("要处理的元素缺少名称");
        }
        // Request parameters are looked up by the lower-cased name, but values are stored under
        // the element's name as written.
        String objectValue = request.getParameter(objectName.toLowerCase());
        if (objectValue!=null){
          hashtable.put(objectName,objectValue);
        }
      }
      //将yyyy-MM-dd格式的时间转为yyyyMMdd
      String time = (String)hashtable.get("time");
      // Takes characters 0-3, 5-6 and 8-9, turning yyyy-MM-dd into yyyyMMdd. This needs a "time"
      // value of at least ten characters.
      time = time.substring(0,4)+time.substring(5,7)+time.substring(8,10);
      BSCalendar bs = new BSCalendar(time);
      hashtable.put("year",String.valueOf(bs.getYear()));
      // The year comes from the given date, but the week number comes from the day before it.
      bs = bs.getCalendarAfterDay(-1);
      hashtable.put("weekofyear",String.valueOf(bs.getWeekOfYear()));
      updateAttributes(hashtable);
    }else{
      if (parentID==null){
        parentID = request.getParameter("parentid");
      }
    }
  }
}
