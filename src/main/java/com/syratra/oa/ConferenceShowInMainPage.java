/*
 * Table model that lists this week's conferences on the login user's main page in three columns,
 * with only the middle link column filled. init reads the login user from the session. service
 * chooses the conference type from that user's organizations and keeps entries whose start falls
 * in the current week or is missing. It then sorts them, writes the row count into the component's
 * "count" element and finally applies the conditions table. The count is therefore written before
 * the condition filtering runs. modifyCellValue builds each row's link target and its text from
 * id, title, place, weekday and time.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.BasicResource;
import com.syratra.tools.BSCalendar;
import com.syratra.user.Organization;
import com.syratra.user.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConferenceShowInMainPage implements HTMLWithoutHeadTableModel
{
	
	protected Hashtable conditions = new Hashtable();
	protected HTMLBasicComponent component = null;
	/**
	 * Rows of the table, filled and replaced by service; getRowCount and modifyCellValue read it
	 * by index.
	 */
	private LinkedList calendarList = new LinkedList();
	private User loginUser = null;
	public int getColumnCount()
	{
		return 3;
	}
	public int getRowCount()
	{
		return calendarList.size();
	}
	public String getType(int col)
	{
		// Column types by index; a column outside 0..2 throws ArrayIndexOutOfBoundsException.
		String[] types =
		{"space",
				"link",
				"space"};
		return types[col];
	}
	@Override
	public void setCondition(String condition)
	{
		
	}
	@Override
	public void setCondition(Hashtable condition)
	{
		conditions = condition;		
	}
	@Override
	public void modifyCellValue(Element td, Document doc, int row, int col,
			int titleSize)
	{
		if (calendarList.size() > 0)
		{
			KalendarModel km = (KalendarModel) calendarList.get(row);
			
			if (col == 1)
			{
				Element e = (Element) ExtendElement.findElements(td,
						"type", "link").get(0);
				String onclick = e.getAttribute("onclick");
				// Appends the numeric id to every "id=" in onclick; for example
				// "open('show.jsp?id=')" with id "042" becomes "open('show.jsp?id=42')". A
				// non-numeric id throws NumberFormatException.
				onclick = onclick.replaceAll("id=", "id="
						+ Integer.parseInt((String) km.getAttributes().get("id")));

				e.setAttribute("onclick", onclick);
				Element context = (Element) e.getElementsByTagName("context")
						.item(0);
				String title = (String) km.getAttributes().get("title");
				if (title == null)
					title = "Error";
				String place = (String) km.getAttributes().get("f_conferenceplace");
				String startTime = (String) km.getAttributes().get("f_starttime");
				if(startTime==null||startTime.equals(""))
				    startTime = "19710101 00:00";
				// Keeps the text after the last space, so "20240101 14:30" gives "14:30".
				String time = startTime.substring(startTime.lastIndexOf(" ") + 1,
						startTime.length());
				BSCalendar bs = new BSCalendar(startTime);
				int day_of_week = bs.getDayOfWeek();
				// getCName indexes an array from 0 to 6, so getDayOfWeek values 1 to 7 map to its
				// seven entries after this decrement.
				day_of_week--;
				String dayOfWeek = "";
				dayOfWeek = getCName(day_of_week);
				String topic = "";
				// The place is shown in its own bracket pair before the weekday and time, and only
				// when it is present.
				if(place == null || place.equals(""))
				{
					topic = title + "\u3010" + "星期" + dayOfWeek + " " + time + "\u3011";
				}
				else
				topic = title + "\u3010" +place + "\u3011" + "\u3010" + "星期" + dayOfWeek + " " + time
						+ "\u3011";
				// Topics longer than the column's titleSize are shortened by Tools.getNewTopic.
				if (topic.length() > titleSize)
					topic = Tools.getNewTopic(topic, titleSize);
				ExtendElement.replaceElementContext(context, doc
						.createTextNode(topic));
			}	
		}
	}
	public String getCName(int dayofweek)
	{
		String data[] =
		{"日","一", "二", "三", "四", "五","六"};
		// An index outside 0..6 throws ArrayIndexOutOfBoundsException.
		return data[dayofweek];
	}
	public void init(HttpServletRequest request) throws Exception
	{
		loginUser = (User) request.getSession()
				.getAttribute("loginUser");
	}
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		LinkedList tempList = getConferences();
		if (!tempList.isEmpty())
		{
			getKalendarsForEqual(tempList);
			SortDatas();
		}
		Document doc = component.getPage().getDocument();
		showRowCount(doc);
		// Filtering runs only when a non-empty conditions table has been set.
		if(conditions != null && conditions.size() > 0)
			filterAllKalendars();
	}
	
	private void filterAllKalendars()
	{
		LinkedList result = new LinkedList();
		Iterator iter = calendarList.iterator();
		while (iter.hasNext())
		{
			SimpleEntity entity = (SimpleEntity) iter.next();
			if(accordCondition(entity))
			{
				result.add(entity);
			}
		}
		// Only the entries that match are kept.
		this.calendarList = result;
	}

    /**
     * Every condition with a non-empty value must be met, and conditions with empty values are
     * skipped. The entity's value must contain the condition value as a substring; for example
     * "plan" matches "Yearly planning". A missing or empty entity value fails.
     */
    private boolean accordCondition(SimpleEntity se)
    {
        Iterator keys = conditions.keySet().iterator();
        while(keys.hasNext())
        {
            String keyName = (String)keys.next();
            String condValue = (String)conditions.get(keyName);
            String entityValue = (String) se.getAttributes().get(keyName);
            
            if (condValue != null && !condValue.equals(""))
            {
                if(entityValue == null || entityValue.equals(""))
                {
                    return false;
                }
                else
                {
                    if (entityValue.indexOf(condValue) == -1)// 两个string比较
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }
	@Override
	public void setComponent(HTMLBasicComponent component)
	{
		this.component = component;
		
	}
	@Override
	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
		
		
	}
	public LinkedList getConferences() throws Exception
	{

		Hashtable ht = new Hashtable();
		// The first organization among the user's parents whose name equals one of the two names
		// decides the entity type. If none matches, ht stays empty and the query gets no entity
		// type.
		Iterator iter = loginUser.getParents().iterator();
		while (iter.hasNext())
		{
			BasicResource parent = (BasicResource) iter.next();
			if (!(parent instanceof Organization))
				continue;
			Organization org = (Organization) parent;
			if (org.toString().equals("天水分厂"))
			{
				ht.put("entitytype", "tianshuiinternalconference");
				break;
			}
			else if (org.toString().equals("总厂"))
			{

				ht.put("entitytype", "internalconference");
				break;
			}
		}
		LinkedList result = new LinkedList();
		result.addAll(EntityManager.getInstance().getObjects(
				"com.syratra.oa.WeekConferenceModel", ht));
		return result;
	}
	private void getKalendarsForEqual(LinkedList allKalendars)
	{
		// Cleared first so repeated service calls don't add the same rows twice.
		calendarList.clear();		
		Iterator iter = allKalendars.iterator();
		while (iter.hasNext())
		{
			WeekConferenceModel wcm = (WeekConferenceModel) iter.next();
			if(isThisWeek(wcm))
				calendarList.add(wcm);	
		}
	}
	private boolean isThisWeek(WeekConferenceModel wcm)
	{
		String t = (String)wcm.getAttributes().get("f_starttime");
		// Entries without a start time are always kept.
		if(t==null||t.equals(""))return true;
		String start = BSCalendar.transform(t);
		BSCalendar data = new BSCalendar(start);
		BSCalendar first = BSCalendar.now().getFirstDayOfWeek();
		BSCalendar end = first.getCalendarAfterDay(6);
		// Kept when the start lies from the first day of the current week through six days later,
		// both ends included, as measured by getDayDispersion.
		if(data.getDayDispersion(first)>=0 && end.getDayDispersion(data)>=0)
		{
			return true;
		}
		return false;
	}
	public void showRowCount(Document doc)
	{
		String count = Integer.toString(calendarList.size());
		NodeList nl = component.getElement().getElementsByTagName("count");
		if (nl.getLength() > 0)
		{
			Element e = (Element) nl.item(0);
			ExtendElement.replaceElementContext(e, doc.createTextNode(count));
		}
	}
	public void SortDatas()
	{
		// A DOM Element returns "" for a missing attribute, so order is never null here. With no
		// "orderbyname", "desc" only reverses the fetched order.
		String orderByName = component.getElement().getAttribute("orderbyname");
		String order = component.getElement().getAttribute("order");
		if (orderByName != null && !orderByName.equals(""))
		{
			Collections.sort(calendarList, new ComparatorByName(orderByName,order));
		}
		else if(order.equals("desc"))
		{
			Collections.reverse(calendarList);
		}
	}
	class ComparatorByName implements Comparator
	{
		String fieldName = null;
		String orderName = null;
		public ComparatorByName(String orderByName,String order)
		{
			fieldName = orderByName;
			// Lowercased so "DESC" also sorts descending; any other value, including empty, sorts
			// ascending.
			orderName = order.toLowerCase();
		}
		public int compare(Object o1,Object o2)
		{
			Entity e1 = (Entity) o1;
			Entity e2 = (Entity) o2;
			String s1 = (String) e1.getAttributes().get(fieldName);
			String s2 = (String) e2.getAttributes().get(fieldName);
			// Missing values compare as empty strings, so those entries come first in ascending
			// order.
			if(s1 == null)
				s1 = "";
			if(s2 == null)
				s2 = "";
			if(orderName.equals("desc"))
				return 0 - s1.compareTo(s2);
			else
				return s1.compareTo(s2);				
		}
		
	}
}
