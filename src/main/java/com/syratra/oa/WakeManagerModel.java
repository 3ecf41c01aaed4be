/*
 * Backs a four-column table of the logged-in user's pending reminders (Wake objects), using the
 * list held by the WakeCenterComponent named by the compid parameter. init must run before service
 * or the cell methods, since it sets the user and the list. service handles actions that dismiss
 * reminders or open a window to reschedule them; each dismissed wake is removed from the list, so
 * the table shrinks on the next render. modifyCellValue fills each row's checkbox name and a link
 * whose click opens the related item and submits a notwake action for that wake.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WakeManagerModel implements HTMLWithoutHeadTableModel
{

	HTMLBasicComponent component;
	List list;
	
	User user;
	String compid;
	
	public void init(HttpServletRequest request) throws Exception {
		user = (User)request.getSession().getAttribute("loginUser");
		compid = request.getParameter("compid");
		WakeCenterComponent wcc = (WakeCenterComponent)HTMLBasicComponent.getComponentByID(request,compid);
		// The list is the component's own object, not a copy, so removals made in service also
		// change what the component holds.
		list = wcc.list;
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		component.getPage().getElement().setAttribute("onload","");
		String action = request.getParameter("action");
		// result carries wake IDs parsed by Tools.stringToLinkedList; IDs not found in any of the
		// user's wake centers are ignored. The return keeps the indexOf check below from handling
		// this same action, where substring(7) would give an empty ID.
		if(action!=null && action.equals("notwake"))
		{
			String result = request.getParameter("result");
			LinkedList l = Tools.stringToLinkedList(result);
			Iterator iter = l.iterator();
			while(iter.hasNext())
			{
				String id = (String)iter.next();
				Wake w = getWakeByUserAndID(user,id);
				if(w!=null)
				{
					w.setNotWake();
					list.remove(w);
				}				
			}
			
			return ;
		}
		
		// The reschedule window gets this component's name and the URL-encoded IDs; settime does
		// not contain notwake, so the check after this block skips it.
		if(action!=null && action.equals("settime"))
		{
			String result = request.getParameter("result");
			// encode the request value before placing it into the generated script
			String wid = result == null ? null : URLEncoder.encode(result, "UTF-8");
			component.getPage().open("window.open('page.jsp?templatename=提醒时间设置模板&comid=" + component.getName() + "&wid=" +wid + "','_blank','status=no,toolbar=no,menubar=no,location=no,top=200,left=260,width=495,height=309')");
		}
		
		// Handles a single ID appended to the action text, e.g. action "notwake42" gives
		// substring(7) = "42".
		if(action!=null && action.indexOf("notwake")>=0)
		{
			String id = action.substring(7);
			Wake w = getWakeByUserAndID(user,id);
			if(w!=null)
			{
				w.setNotWake();
				list.remove(w);
			}	
		}
	}

	public void setComponent(HTMLBasicComponent component)
	{
		this.component = component;
	}
	
	public void updatePageElement(HTMLBasicComponent c) throws Exception 
	{

	}

	public int getColumnCount() 
	{
		return 4;
	}

	public int getRowCount() 
	{
		// Depends on init having set list.
		return list.size();
	}

	public String getType(int col) 
	{
		// Column order is spacer, checkbox, text cell, spacer; col must be 0 to 3 or the array
		// index throws.
		String types[] = {"space","checkbox","td","space"};
		return types[col];
	}

	public void setCondition(String condition) 
	{
		return;
	}

	public void setCondition(Hashtable condition)
	{
		
	}

	/**
	 * Only columns 1 and 2 are changed. Any exception, such as a missing checkbox or link element
	 * or a null wake type at the first equals, is swallowed and leaves the cell as the template
	 * drew it.
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col, int titleSize) 
	{
		try
		{
		Wake wake = (Wake)list.get(row);
		if(col==1)
		{
			Element e = (Element)ExtendElement.findElements(td,"type","checkbox").get(0);
			// Naming the checkbox by the wake ID is what ties a checked row back to its Wake.
			e.setAttribute("name",wake.getID());
			
		}
		
		if(col == 2)
		{
			String content = "";
			String type = wake.getWakeType();
			Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
			Element context = (Element)e.getElementsByTagName("context").item(0);
			
			
			
			// Each branch opens a view of the item with the wake's eventid, then sets the form's
			// action to notwake and result to the wake ID and submits, so opening an item also
			// dismisses its reminder through service. Mail uses window.open; types not listed
			// start an activity with the eventid as activityID.
			if(type.equals("公告"))
			{
				e.setAttribute("onclick","lowerRightOpen('page.jsp?templatename=公告编辑模板" + "&id="+  (String)wake.getAttribute().get("eventid")  + "&readonly=readonly" +  "&page_name=#page_name#" + "');document.forms[0].action.value='notwake';document.forms[0].result.value=" + wake.getID() + ";document.forms[0].submit();");
			}
			else if(type.equals("通知"))
			{
				 
				e.setAttribute("onclick","lowerRightOpen('startActivity.jsp?activityID=" + (String)wake.getAttribute().get("eventid")  + "');document.forms[0].action.value='notwake';document.forms[0].result.value=" + wake.getID() + ";document.forms[0].submit();");
			}
			else if(type.equals("邮件"))
			{
				String entityId = (String)wake.getAttribute().get("eventid") ;
				String redirect ="window.open('page.jsp?templatename=邮件查看模板" + "&id="+  entityId + "&readonly=readonly" + "&page_name=#page_name#" + "');document.forms[0].action.value='notwake';document.forms[0].result.value=" + wake.getID() + ";document.forms[0].submit();";
				
				e.setAttribute("onclick",redirect);
			}
			else if(type.equals("日程安排"))
			{
				e.setAttribute("onclick","lowerRightOpen('page.jsp?templatename=日程安排查看模板" + "&id="+  (String)wake.getAttribute().get("eventid")  + "&readonly=readonly" +  "&page_name=#page_name#" + "');document.forms[0].action.value='notwake';document.forms[0].result.value=" + wake.getID() + ";document.forms[0].submit();");
			}
			else
			{
				e.setAttribute("onclick","lowerRightOpen('startActivity.jsp?activityID=" +(String)wake.getAttribute().get("eventid")  + "');document.forms[0].action.value='notwake';document.forms[0].result.value=" + wake.getID() + ";document.forms[0].submit();");
			}
			
			if(type!=null && type.equals("待办事宜"))
			{
				content = "待办事宜：您有新的流程 " + wake.getTitle() + " 需要办理。";
			}
			else if(type!=null &&  type.equals("通知"))
			{
				content = "通知：您有新的通知 " + wake.getTitle() + " 未查看。";
			}
			else if(type!=null &&  type.equals("公告"))
			{
				content = "公告：您有新的公告 " + wake.getTitle() + " 未查看。";
			}
			else if(type!=null &&  type.equals("邮件"))
			{
				content = "邮件：您有新的邮件 " + wake.getTitle() + " 未查看。";
			}
			else if(type!=null && type.equals("日程安排"))
			{
				content = "日程安排：您有新的日程安排 " + wake.getTitle() + " 未查看。";
			}
			else
			{
				// For a type not listed above, the message takes its label from the wake's own
				// type attribute.
				content = wake.getAttribute().get("type") + " ：您有新的 " + wake.getTitle() + " 需要办理。";
			}
			ExtendElement.replaceElementContext(context,doc.createTextNode(content));
		}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Scans every wake center the factory returns for this user and gives back the first wake with
	 * this ID. The map from the factory must not be null, or values() throws.
	 */
	private Wake getWakeByUserAndID(User user , String wakeID)
	{
		Map centers = WakeCenterFactory.getInstance().getAllWakeCenterByUser(user);
		Iterator iterCenter = centers.values().iterator();		
		while( iterCenter.hasNext() )
		{
			WakeCenter wc = (WakeCenter)iterCenter.next();
			if(wc.getWakeByID(wakeID)!=null)
				return wc.getWakeByID(wakeID);
		}		
		return null;
	}
}
