/*
 * Drives a six-column table of a role's members with checkboxes for batch removal. init fixes the
 * role ID from "point". service adds a numeric "userid", removes every checked user when "action"
 * is "deleteselected", removes a single "deleteid", and then reloads the member list.
 * modifyCellValue renders each row. The checkbox handler and the batch-delete parameter both use
 * the name "resultdarpent_" plus the component name, so setComponent must be called before
 * rendering or service runs.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UsersOfRoleTableModel implements HTMLTableModel
{
	private LinkedList users=new LinkedList();
	private String parentID=null;
	private HTMLBasicComponent component;

	/**
	 * Six columns, typed by getType as spacer, checkbox, image, name, delete button and spacer.
	 */
	public int getColumnCount()
	{
		return 6;
	}
	/**
	 * Only the checkbox column has a header: English when the component's element carries an "en"
	 * attribute, Chinese otherwise.
	 */
	public String getColumnName(int index)
	{
		if(index==1)
		{
			 if(component.getElement().hasAttribute("en"))
			 {
				 return "user name";
			 }
			 else
			 {
				 return "用户姓名";
			 }
		}
		else
		{
			return "";
		}
	}
	public String getColumnEname(int index)
	{
		return "";
	}
	public Object getDatas()
	{
		return null;
	}
	public int getRowCount()
	{
		if(users!=null)
		{
			return users.size();
		}
		else
		{
			return 0;
		}
	}
	public String getType(int col)
	{
		String[] types=new String[]{"space","checkbox","image","td","delete","space"};
		return types[col];
	}
	public void setCondition(String condition)
	{
	}
	public void modifyCellValue(Element td, Document doc, int row, int col)
	{
		User user=(User)users.get(row);
		// Columns 0, 2 and 5 are left as the template gives them.
		if(col==1)
		{
			Element e=(Element)ExtendElement.findElements(td,"type","checkbox").get(0);
			// The checkbox is named by the user ID, so the selected names identify which users to
			// remove.
			e.setAttribute("name",user.getID());
			String onclick=e.getAttribute("onclick");
			// Every "result" in the handler is renamed to the per-component field that service
			// reads back as the batch-delete ID list. For example, a component named "members"
			// gives "resultdarpent_members".
			onclick=onclick.replaceAll("result","resultdarpent_"+component.getName());
			e.setAttribute("onclick",onclick);
		}
		else if(col==3)
		{
			ExtendElement.replaceElementContext(td,doc.createTextNode((String)user.getAttributes().get("name")));
		}
		else if(col==4)
		{
			Element e=(Element)ExtendElement.findElements(td,"type","delete").get(0);
			String str=e.getAttribute("onclick");
			str=str.replaceFirst("userid",user.getID());
			e.setAttribute("onclick",str);
		}
	}
	public void init(HttpServletRequest request) throws Exception
	{
	  // Kept from the first request, like the role in UserTableModel.
	  if(parentID==null)
	  {
		  parentID=request.getParameter("point");
	  }
	}
	
	
	public boolean isNum(String str)
	{
		boolean isnum=true;
		for(int i=0;i<str.length();i++)
		{
			char c=str.charAt(i);
			if(c<'0' || c>'9')
			{
				isnum=false;
			}
		}
		return isnum;
	}
	
	/**
	 * The steps run in order: add, batch remove, single remove, then reload. A request carrying
	 * several of these sees all of them applied before the rows are refreshed.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		//当添加新成员时
		Role role=(Role)EntityManager.getInstance().getObject(parentID);
		String userIDs=request.getParameter("userid");
		if(userIDs!=null && !userIDs.equals(""))
		{
			if(isNum(userIDs))
			{
				role.addUser(Tools.stringToLinkedList(userIDs));
			}
		}
		String action=request.getParameter("action");
		if(action!=null && action.equals("deleteselected"))
		{
			String IDS=request.getParameter("resultdarpent_"+component.getName());
			disposeMoreDelete(role,IDS);
		}
		//当删除时
		String deleteid=request.getParameter("deleteid");
		if(deleteid!=null && !deleteid.equals(""))
		{
			User user=(User)EntityManager.getInstance().getObject(deleteid);
			role.remove(user);
		}
		users=role.getUsers();
	}
	
	/**
	 * IDs that do not resolve to a User object are skipped, so stray values in the list remove
	 * nothing.
	 */
	private void disposeMoreDelete(Role role, String ids) throws Exception
	{
		LinkedList temp = Tools.stringToLinkedList(ids);
		
		Iterator iter=temp.iterator();
		while(iter.hasNext())
		{
			Object obj=EntityManager.getInstance().getObject((String)iter.next());
			if(obj instanceof User)
			{
				role.remove((User)obj);
			}
		}
	}
	public void setComponent(HTMLBasicComponent component)
	{
		this.component=component;
	}
	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
	}
}
