/*
 * Feeds an HTML table with the attachments whose parentid matches the point request parameter.
 * init fixes the user and parentid, and service loads the matching File objects and checks the
 * edit right on the parent resource. The table then asks for the column count, names, types and
 * per-cell content. A fifth delete column is reported only when the user holds that right.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Manager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileListModel implements HTMLTableModel, Manager
{
	private static final long serialVersionUID = 6595625689132924548L;
	/**
	 * Set by service; it stays false while there is no parentid.
	 */
	protected boolean hasRight=false;
	protected User user=null;
	/**
	 * Taken from point only on the first init, so later requests keep the same parent.
	 */
	protected String parentid=null;
	/**
	 * Has to be a LinkedList, because modifyCellValue reads rows by index through that cast.
	 */
	protected Collection attackments=new LinkedList();
	
	public void init(HttpServletRequest request) throws Exception
	{
		user=(User)request.getSession().getAttribute("loginUser");
		if(parentid==null)
		{
			parentid=request.getParameter("point");
		}
	}

	public void load() throws Exception
	{
	}
	
	public void setCondition(String param)
	{
		
	}
	
	public Collection getAttackments()
	{
		return attackments;
	}

	public void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception 
	{	
		attackments=EntityManager.getInstance().getObjects("com.syratra.website.File","parentid",parentid);
		if(parentid!=null)
		{
			Resource res=(Resource)EntityManager.getInstance().getObject(parentid);
			hasRight=ResourceTool.hasRight(user,res,new RightType("编辑"));
		}
	}

	public void setComponent(HTMLBasicComponent component)
	{
	}

	public void updatePageElement(HTMLBasicComponent component) throws Exception
	{
	}

	public int getColumnCount()
	{
		// Without the edit right the table reports four columns, leaving the delete entry at index
		// 4 out.
		if(hasRight)
		{
			return 5;
		}
		return 4;
	}

	public String getColumnName(int index)
	{
		String[] name={"名称","上传人","上传日期","说明","删除"};
		return name[index];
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
		return attackments.size();
	}

	public String getType(int col)
	{
		String[] types={"link","td","td","td","delete"};
		return types[col];
	}

	/**
	 * Column 0 links to the stored file and shows the name after the first underscore: idname
	 * 12_report.pdf gives href ../attackment/12_.pdf and the text report.pdf. Column 4 gets the
	 * file id in its onclick, or loses its link without the right. Any exception is printed and
	 * the cell keeps its template content.
	 */
	public void modifyCellValue(Element td,Document doc,int row,int col)
	{
		try 
		{
			File file=(File) ((LinkedList) attackments).get(row);
			if (col==0) 
			{
				Element e = (Element)td.getElementsByTagName("a").item(0);
				String path = (String)file.getAttributes().get("idname");
				String reallname = path.substring(path.indexOf("_")+1, path.length());
				path = path.replace(reallname,"")+(path.lastIndexOf(".")<0?"":path.substring(path.lastIndexOf("."),path.length()));
				path = "../attackment/" + path;
				e.setAttribute("href",path);
				ExtendElement.replaceElementContext(e, doc.createTextNode(reallname));
			} 
			else if (col==1) 
			{
				ExtendElement.replaceElementContext(td,doc.createTextNode((String)file.getAttributes().get("username")));
			}
			else if (col==2) 
			{
				ExtendElement.replaceElementContext(td,doc.createTextNode((String)file.getAttributes().get("finishtime")));
			}
			else if (col==3) 
			{
				ExtendElement.replaceElementContext(td,doc.createTextNode((String)file.getAttributes().get("explain1")));
			}
			else if(col==4)
			{
				Element e=(Element)ExtendElement.findElements(td,"type", "link").get(0);
				if(hasRight)
				{
					String str=e.getAttribute("onclick");
					str=str.replaceAll("id=", "id="+file.getID());
					e.setAttribute("onclick", str);			
				}
				else
				{
					e.getParentNode().removeChild(e);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public Object getObject(String id)
	{
		return null;
	}

	public void synchronAdd(String className, Hashtable attributes)
	{
		
	}

	public void synchronRemove(String id)
	{
		
	}

	public void synchronUpdate(String id, Hashtable attributes)
	{
		
	}

	


}
