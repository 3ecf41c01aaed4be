/*
 * Table of weekly remarks stored as SimpleEntity objects filtered by "year" and "week". init finds
 * the Column resource whose path equals the component's "columnpath" attribute and checks the
 * session user's "编辑" right on it. Without that right, the table shows only the remark column and
 * the children of the page's first "addremark" element are removed. service moves the week the
 * same way WeekDBTableMaintenanceModel does and reloads the list. modifyCellValue renders the
 * remark text and fills the id and tablename placeholders of the modify and delete links.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WeekRemarkDBTableMaintenanceModel extends HTMLBasicTableModel{
  /**
   * Decides between three columns (remark, modify, delete) and one column (remark only).
   */
  private boolean hasRight = false;
  private LinkedList list = new LinkedList();
  SimpleEntity se = null;
  Calendar calendar = new GregorianCalendar();
  private int year = calendar.get(Calendar.YEAR);
  private int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
  private Resource res = null;
  public WeekRemarkDBTableMaintenanceModel() {
  }
  public int getColumnCount(){
    if (hasRight){
      return 3;
    }
    return 1;
  }
  public int getRowCount(){
    if (list.size()>0){
      return list.size();
    }
    return 0;
  }
  /**
   * With the right, col runs 0 to 2. Without it, col 0 is "td" and any other col gives null.
   */
  public String getType(int col){
    String[] columnType = {"td","modify","delete"};
    if (hasRight){
      return columnType[col];
    }else if (!hasRight){
      if (col==0){
        return "td";
      }
    }
    return null;
  }

  /**
   * 返回表的列名。
   * @return String
   */
  public String getColumnName(int index) {
    // Without the right, every index returns "备注", matching the single column.
    String[] columnName = {"备注","修改","删除"};
    if (hasRight){
      return columnName[index];
    }else{
      return "备注";
    }
  }
  public void init(HttpServletRequest request) throws Exception {
    User user = (User)request.getSession().getAttribute("loginUser");
    String path = component.getElement().getAttribute("columnpath");
    LinkedList list = EntityManager.getInstance().getObjects("com.syratra.website.Column");
    Iterator iter = list.iterator();
    while (iter.hasNext()){
      BasicResource item = (BasicResource)iter.next();
      // If several columns share the path, the last match sets res and hasRight. If none matches,
      // res stays null and hasRight stays false.
      if (item.getPath().equals(path)){
        res = item;
        hasRight = ResourceTool.hasRight(user,res,new RightType("编辑"));
      }
    }
    if (!hasRight){
      // Takes the first "addremark" element in the whole page document, not just inside this
      // component.
      Element element = (Element)component.getPage().getDocument().getElementsByTagName("addremark").item(0);
      NodeList nodeList = element.getChildNodes();
      // The NodeList is live and shrinks after each removal, so removing item 0 repeatedly empties
      // the element.
      while (nodeList.getLength()>0){
        Node node = nodeList.item(0);
        element.removeChild(node);
      }
    }
  }
  public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
    if (request.getParameter("week")!=null){
      String value = request.getParameter("week");
      if (value.equals("previous")){
        setPreviousWeek();
      }else if (value.equals("next")){
        setNextWeek();
      }else if (value.equals("today")){
        setTodayWeek();
      }else if (value.equals("search")){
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
    Hashtable ht = new Hashtable();
    ht.put("year",String.valueOf(year));
    ht.put("week",String.valueOf(weekOfYear));
    // Replaces the list on each call; the filter values are the decimal strings of year and
    // weekOfYear.
    list = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity",ht);
  }
  public void setNextWeek(){
    // Same week stepping as WeekDBTableMaintenanceModel: "search" moves the calendar too.
    calendar.add(Calendar.DAY_OF_YEAR,7);
    year = calendar.get(Calendar.YEAR);
    weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
  }
  public void setPreviousWeek(){
    calendar.add(Calendar.DAY_OF_YEAR,-7);
    year = calendar.get(Calendar.YEAR);
    weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
  }
  public void setTodayWeek(){
    calendar = new GregorianCalendar();
    year = calendar.get(Calendar.YEAR);
    weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
  }
  public void modifyCellValue(Element td, Document doc, int row, int col) {
    try{
      SimpleEntity se = (SimpleEntity)list.get(row);
      if (col==0){
        String content = (String)se.getAttributes().get("content");
        // A missing or empty remark becomes a single space so the cell still gets a text node.
        if (content==null||content.equals("")){
          content = " ";
        }else{
          content = content.replaceAll("\r\n","#B#br/#S#");
          content = content.replaceAll("  ","\ue5e5");
        }
        ExtendElement.replaceElementContext(td,doc.createTextNode(content));
      }else if (col==1){
        String id = se.getID();
        if (id==null) id = "";
        Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
        String onclick = e.getAttribute("onclick");
        // Replaces the literal placeholder, so "edit('id=#id#')" with ID 15 becomes
        // "edit('id=15')". A null ID leaves "id=".
        onclick = onclick.replaceAll("id=#id#","id="+id);
        e.setAttribute("onclick",onclick);
      }else if (col==2){
        String id = se.getID();
        String tableName = se.getTableName();
        if (id==null) id = "";
        if (tableName==null) tableName = "";
        Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
        String onclick = e.getAttribute("onclick");
        onclick = onclick.replaceAll("id=#id#","id="+id);
        // The delete link also needs the entity's table name; a null name becomes empty.
        onclick = onclick.replaceAll("tablename=#tablename#","tablename="+tableName);
        e.setAttribute("onclick",onclick);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

}
