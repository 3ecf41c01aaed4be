/*
 * Builds a two-column table of users who can still be added to a role. service collects every user
 * and outuser child of the role's parent resource and drops those already in the role.
 * modifyCellValue writes each name into column 0 and names the checkbox in column 1 after the
 * user's ID, so checked IDs come back as form field names.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.BasicResource;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AllUserTableModel implements HTMLTableModel 
{
	private LinkedList users = new LinkedList();
	private String parentid = "";

    public void init(HttpServletRequest request) throws Exception 
	{
    }
    public void updatePageElement(HTMLBasicComponent component) throws Exception 
	{
	}

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int index) {
        // Both column arrays here and in getType hold exactly two entries, so an index of 2 or
        // more throws ArrayIndexOutOfBoundsException.
        String types[] = new String[] {"用户名","\ue5e5"};
        return types[index];
    }

   public String getColumnEname(int index) {
	   return "";
   }

    public Object getDatas() 
	{
		return null;
    }

    public int getRowCount() 
	{
        if(users!=null)return users.size();
        return 0;
    }
    /**
	 * 将数据源数据及按钮样式加入
	 * @see com.syratra.htmlcomponent.ComponentModel
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)throws Exception
	{
		// The role ID comes from the id request parameter, and the role's parent resource supplies
		// the candidate users.
		parentid = request.getParameter("id");
		Role role = (Role) EntityManager.getInstance().getObject(parentid);
		BasicResource res = (BasicResource) role.getParent();
		users = res.getChildrenByType("user");
		// External users are listed after internal ones. removeAll then leaves only users not yet
		// assigned to the role.
		users.addAll(res.getChildrenByType("outuser"));
		users.removeAll(role.getUsers());
	}
    /**
     * 返回类型
     * @param col
     * @return String
     */
    public String getType(int col) 
	{
    	String types[] = new String[] {"td","checkbox"};
        return types[col];
    }
	/**
	 * 替换单元格的值
	 * @param td
	 * @param row行
	 * @param col列
	 * @see com.syratra.htmlcomponent.ComponentModel
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col)
	{
		try
		{
			User user = (User)users.get(row);
			if(col==0) 
			{
				ExtendElement.replaceElementContext(
					td,
					doc.createTextNode(
						EntityManager.getValue(user,"name")));
			}
			else if(col==1) 
			{
				// Only the first checkbox in the cell is renamed. A cell without one throws, and
				// the error is printed.
				Element e = (Element)ExtendElement.findElements(td,"type","checkbox").get(0);
				e.setAttribute("name",user.getID());
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setCondition(String condition) 
	{
	}

	public void setComponent(HTMLBasicComponent component) {
	}
}
