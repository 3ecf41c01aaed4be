/*
 * Feeds a four-column HTML table with the logged-in user's calendar entries: start time, place, a
 * title link and urgency. setComponent must come first. Then init reads the login user and the
 * component's form, titlesize and number attributes. Then service loads CalendarFormModel entities
 * for that user, and for a parent id when one is known, into the calendars array sorted by start
 * hour. modifyCellValue then fills each cell from that array by row, with CalendarComparator
 * giving the hour order and getNumber the optional row prefix.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.user.User;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CalendarListModel implements HTMLTableModel {
    /**页面中组件*/
    protected HTMLBasicComponent component = null;
    /**
     * Filled only by service; getRowCount and modifyCellValue read it, so service must run before
     * the table is drawn.
     */
    protected Object[] calendars = null;

    protected User loginUser = null;
    protected int titleSize;
    protected boolean number = false;

    /**
     * Taken from the point request parameter only while still null, so once set it is kept by
     * later service calls on the same instance.
     */
    protected String parentID = null;
    protected String form;


    public int getColumnCount(){
    	return 4;
    }


    public String getColumnName(int index) {
    	return "\ue5e5";

    }
    public String getColumnEname(int index) {
    	return "";
    }

    public Object getDatas(){
        return null;
    }

    public int getRowCount(){
        return calendars.length;
    }

    public String getType(int col){
    	// Only column 2 holds the link template that modifyCellValue rewrites; the other columns
    	// get plain text.
    	if(col==2)
    		return "link";
    	return "td";
    }

    public void setCondition(String returnValue){
    }

    public void modifyCellValue(Element td,Document doc,int row,int col){
        try{
            CalendarFormModel calendar = (CalendarFormModel)calendars[row];
            if(col==0){
                String time = (String)calendar.getAttributes().get("starthour");
                // With numbering on, row 0 starting at 08:00 shows as 1.08:00.
                if(number)
                	time=getNumber(row)+time;
                ExtendElement.replaceElementContext(td,doc.createTextNode(time));
            }else if(col==1){
                String location = (String)calendar.getAttributes().get("actionplace");
                ExtendElement.replaceElementContext(td,doc.createTextNode(location));
            }else if(col==2){
                Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
                String str = e.getAttribute("onclick");
				// replaceAll appends the calendar id after every occurrence of id= in the onclick
				// text, including any inside longer names that end in id=.
				str=str.replaceAll("id=","id="+calendar.getID());
				str=str.replaceAll("templatename=","templatename="+form);
                e.setAttribute("onclick",str);
                String title = (String)calendar.getAttributes().get("title");
                // Titles longer than titleSize are cut so the text with the ellipsis is exactly
                // titleSize long: titleSize 10 and a 15-character title keep 7 characters plus
                // three dots.
                if(title.length()>titleSize)
                	title=title.substring(0,titleSize-3)+"...";
                Element context = (Element)e.getElementsByTagName("context").item(0);
                ExtendElement.replaceElementContext(context,doc.createTextNode(title));
            }else if(col==3){
                String urgency = (String)calendar.getAttributes().get("urgency");
                ExtendElement.replaceElementContext(td,doc.createTextNode(urgency));
            }
        }catch(Exception e){
            // A failure in one cell, such as a missing attribute, is printed, and the cell keeps
            // whatever was already changed.
            e.printStackTrace();
        }
    }

    public void init(HttpServletRequest request) throws Exception{
    	loginUser = (User)request.getSession().getAttribute("loginUser");
    	Element e=component.getElement();
    	form = e.getAttribute("form");
		// A missing or non-numeric titlesize attribute makes parseInt throw, so init fails.
		titleSize=Integer.parseInt(e.getAttribute("titlesize"));
		String number=e.getAttribute("number");
		// Numbering is switched on when the number attribute is absent or empty, since DOM
		// getAttribute returns an empty string for a missing attribute.
		if(number==null||number.equals(""))
			this.number=true;
    }

    public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
        String userID=loginUser.getID();
		if(parentID==null)
			parentID=request.getParameter("point");
		Hashtable ht=new Hashtable();
		ht.put("userid",userID);
		if(parentID!=null)
		ht.put("parentid",parentID);
	    calendars=EntityManager.getInstance().getObjects("com.syratra.adapter.CalendarFormModel",ht).toArray();
		Arrays.sort(calendars,new CalendarComparator());
    }

    /**
	 * 比较器用于按时间的升序排序日历
	 *
	 */
	class CalendarComparator implements Comparator{

		public int compare(Object o1, Object o2) {
			CalendarFormModel c1 = (CalendarFormModel)o1;
			CalendarFormModel c2 = (CalendarFormModel)o2;
			String h1 = (String)c1.getAttributes().get("starthour");
			// Only the first two characters, the hour, are compared: 08:10 and 08:50 compare
			// equal, and because Arrays.sort on objects is stable such entries keep their fetched
			// order.
			h1 = h1.substring(0, 2);
			String h2 = (String)c2.getAttributes().get("starthour");
			h2 = h2.substring(0, 2);
			int t1 = Integer.parseInt(h1);
			int t2 = Integer.parseInt(h2);
			return t1 - t2;
		}

	}

	protected String getNumber(int rows) {
		// Rows are zero-based, so row 0 yields 1.
		rows++;
		String result = Integer.toString(rows);
		result += ".";
		return result;
	}

    public void setComponent(HTMLBasicComponent component) {
        this.component=component;
    }

	/**
	 * 端头页面部件响应方法
	 */
	public void updatePageElement(HTMLBasicComponent component) throws Exception {
	}


}
