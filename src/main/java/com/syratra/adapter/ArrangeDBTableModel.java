/*
 * Lists database rows filtered by a position in an arrange hierarchy, with optional detail, modify
 * and delete action columns. init records which action links the page template holds, and
 * getColumnCount and getType place those columns after the data columns. service walks up from the
 * selected node, adds each non-root node's field test to sql, appends the extra condition, runs
 * the query and optionally sorts. modifyCellValue writes each row's id into its links.
 */
package com.syratra.adapter;

import com.syratra.ExtendElement;
import com.syratra.arrange.Arrange;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLDBTableModel;
import com.syratra.workflow.support.sortInterface;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 整理对象列表
 */
public class ArrangeDBTableModel extends HTMLDBTableModel implements sortInterface
{
	//判断详细,修改,删除
	LinkedList right = new LinkedList();
	public void init(HttpServletRequest request) throws Exception 
	{
		super.init(request);
		findColTypeFromPage();
	}
	/**
	 * @see com.syratra.htmlcomponent.ComponentModel#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception 
	{
		String condition = getCondition();
		// A parentID that is already set takes priority over the point request parameter.
		if(parentID==null)
			parentID = request.getParameter("point");
		//查询根节点的传递参数
		if(parentID!=null)
		{
			Arrange arrange =  Arrange.getArrange(parentID);
			while(arrange!=null)
			{
				String name = arrange.getName();
				//如果没有到根节点
				if(!arrange.isRoot())
				{
					String fieldName = arrange.getFieldName();
					// An existing clause is detected by the lowercase text "where" appearing
					// anywhere in sql.
					if(sql.indexOf("where")==-1)
					{
						sql = sql+" where "+fieldName+"='"+name+"' and ";
					}
					else
					{
						sql = sql+fieldName+"='"+name+"' and ";
					}
				}
				arrange = arrange.getGranddad();
			}
			// Example: with ancestors (f1, n1) and (f2, n2) below the root, sql gains " where
			// f1='n1' and f2='n2' and ". Dropping the last four characters removes the trailing
			// "and ".
			if(sql.endsWith(" and "))
				sql = sql.substring(0,sql.length()-4);
			//添加查询限制条件
			if(condition!=null&&!condition.equals(""))
				sql = sql+(sql.indexOf("where")==-1?" where ":" and ")+condition;
			// Resetting parentID makes the next request read the point parameter again.
			parentID = null;
		}
		else
		{
			//添加查询限制条件
			if(condition!=null&&!condition.equals(""))
				sql = sql+" where "+condition;
		}
		// The first row of the result holds the column names, so data row r is at index r + 1.
		datas = DBTools.executeQueryWithTableHead(sql);
		// A sort request arrives as a parameter named after the component plus ".sort". Only the
		// text after its last dot is used as the key, and getOrderBy chooses between ascending and
		// reversed order.
		String tt = request.getParameter(component.getName().concat(".sort"));
		if(tt!=null)
		{
			String temp = tt.substring(tt.lastIndexOf(".")+1);
			if(!getOrderBy())
			{
				sort(temp);
				setOrderBy();
			}
			else if(getOrderBy())
			{
				reverseSort(temp);
				setOrderBy();
			}
		}
	}

	public int getColumnCount() 
	{
		return cnames.size()+right.size();
	}
	/**
	 * 返回列的类型
	 * @see com.syratra.htmlcomponent.HTMLTableModel#getType(int)
	 */
	public String getType(int col) 
	{
		// Returns "td" for data columns, the recorded action type for action columns, and null for
		// any column past them.
		if(col<cnames.size())
		{
			return "td";
		}
		//详情的类型"detail".修改的类型"modify".删除的类型"delete"
		else if(col>=cnames.size()&&col<cnames.size()+right.size())
		{
			return (String)right.get(col-cnames.size());
		}
		return null;
	}

	/**
	 * @see com.syratra.htmlcomponent.HTMLTableModel#modifyCellValue(org.w3c.dom.Element, org.w3c.dom.Document, int, int)
	 */
	public void modifyCellValue(Element td,Document doc,int row,int col)
	{

		try
		{
			//查找主键的列位置
			int IDindex = 0;
			// The id column is the last header equal to "id", ignoring case. Without one, column 0
			// is used.
			for(int i = 0;i<datas[0].length;i++)
			{
				if(datas[0][i].toLowerCase().equals("id"))
				{
					IDindex = i;
				}
			}
			//如果为栏目列
			if (col < cnames.size())
			{
				LinkedList nl =
						ExtendElement.findElements(
							td,
							"type",
							"link");
				if (nl.size() != 0)
				{
					Element link = (Element) nl.get(0);
					String value = link.getAttribute("onclick");
					// The row id is inserted after "point=" so that the link carries this row's
					// id.
					value =
						value.replaceAll(
							"point=",
							"point=" + datas[row + 1][IDindex]);
					link.setAttribute("onclick",value);
				}
				//得到指定列的位置
				int index = DBTools.indexOf(datas[0],(String) enames.get(col));
				// Data columns are matched to result columns by ename, and a column the query did
				// not return is shown as empty text.
				if(index!=-1)
				{
					ExtendElement.replaceElementContext(
						td,
							doc.createTextNode(
								datas[row + 1][index]));
				}
				else
				{
					//否则显示空白
					ExtendElement.replaceElementContext(td,doc.createTextNode(""));
				}
			}
			else 
			{
				
				//如果为详情的列
				if(getType(col).equals("detail"))
				{
					// Detail and modify links get the same rewrite: the row id after "id=" and the
					// form template after "templatename=". Delete links get the table name instead
					// of the template.
					Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
					String onclick = e.getAttribute("onclick");
					onclick = onclick.replaceAll("id=","id="+datas[row+1][IDindex]);
					onclick = onclick.replaceAll("templatename=","templatename="+form);
					e.setAttribute("onclick",onclick);
				}
				//如果为修改的列
				else if(getType(col).equals("modify"))
				{
					Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
					String onclick = e.getAttribute("onclick");
					onclick = onclick.replaceAll("id=","id="+datas[row+1][IDindex]);
					onclick = onclick.replaceAll("templatename=","templatename="+form);
					e.setAttribute("onclick",onclick);
				}
				//如果为删除的列
				else if(getType(col).equals("delete"))
				{
					Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
					String onclick = e.getAttribute("onclick");
					onclick = onclick.replaceAll("id=","id="+datas[row+1][IDindex]);
					onclick = onclick.replaceAll("tablename=","tablename="+tableName);
					e.setAttribute("onclick",onclick);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 从页面中得到页面需要显示的列
	 */
	public void findColTypeFromPage()
	{
		// Each action type is recorded at most once per call, in the fixed order detail, modify,
		// delete, whatever order the page lists them in.
		LinkedList list = ExtendElement.findElements(component.getElement(),"type","detail");
		if(list.size()>0)
		{
			right.add("detail");
		}
		list = ExtendElement.findElements(component.getElement(),"type","modify");
		if(list.size()>0)
		{
			right.add("modify");
		}
		list = ExtendElement.findElements(component.getElement(),"type","delete");
		if(list.size()>0)
		{
			right.add("delete");
		}
	}

	
}
