/*
 * Shows and edits the member list of a role as a three-column table. service resolves the role
 * from the "point" parameter, adds a user ID when "userid" is all digits, removes the user named
 * by "deleteid", and then reloads the list that the row and cell methods read. modifyCellValue
 * fills each cell from the user at that row. The component passed to setComponent is handed on to
 * the role during service.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserTableModel implements HTMLTableModel
{
	private LinkedList users=new LinkedList();
	/**
	 * Set from the first request's "point" parameter only; later requests keep the same role.
	 */
	private String parentid=null;
	private HTMLBasicComponent component;

	public void init(HttpServletRequest request) throws Exception
	{
	}
	public int getColumnCount()
	{
		return 3;
	}
	public String getColumnName(int index)
	{
		// Header labels in column order; an index outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		String[] types=new String[]{"用户名","可用状态","\ue5e5"};
		return types[index];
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
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		if(parentid==null)
		{
			parentid=request.getParameter("point");
		}
		Role role=(Role)EntityManager.getInstance().getObject(parentid);

		//用户选择后的处理
		String userIDs=request.getParameter("userid");
		// isNum passes an empty string, so the emptiness check here is what keeps "" from being
		// added.
		if(userIDs!=null && !userIDs.equals(""))
		{
			if(isNum(userIDs))
			{
				role.addUser(Tools.stringToLinkedList(userIDs));
			}
		}
		//用户删除后的处理
		String deleteid=request.getParameter("deleteid");
		if(deleteid!=null && !deleteid.equals(""))
		{
			User user=(User)EntityManager.getInstance().getObject(deleteid);
			role.remove(user);
		}

		// The list is refreshed after the add and delete steps, so the rows drawn reflect both
		// changes.
		users=role.getUsers();
		role.setComponent(component);
		// Passes the role its own attributes, which runs its update logic without changing any
		// value.
		role.updateAttributes(role.getAttributes());
	}
	public String getType(int col)
	{
		String[] types=new String[]{"td","td","delete"};
		return types[col];
	}
	/**
	 * Column 0 shows the user's name, column 1 the "f_using" attribute, and column 2 gets the
	 * delete button. Any failure, including a row index past the list, is printed and leaves the
	 * cell unchanged.
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col)
	{
		try
		{
			User user=(User)users.get(row);
			if(user==null)
			{
				// A null entry in the list drops the whole cell from the row instead of rendering
				// it.
				td.getParentNode().removeChild(td);
				return;
			}
			if (col==0)
			{
				ExtendElement.replaceElementContext(td, doc
						.createTextNode((String) user.getAttributes().get(
								"name")));
			}
			if(col==1)
			{
				ExtendElement.replaceElementContext(td, doc
						.createTextNode((String) user.getAttributes().get(
								"f_using")));
			}
			else if(col==2)
			{
				Element e=(Element)ExtendElement.findElements(td,"type","delete").get(0);
				String str=e.getAttribute("onclick");
				// Only the first "userid" in the handler text is replaced, with the row's user ID,
				// so the button targets that user.
				str=str.replaceFirst("userid",user.getID());
				e.setAttribute("onclick",str);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void setComponent(HTMLBasicComponent component)
	{
		this.component=component;
	}
	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
	}
	public void setCondition(String condition)
	{
	}
	/**
	 * Returns true only when every character is 0 to 9; for example "42" passes and "4a" fails. An
	 * empty string returns true.
	 */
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
}
