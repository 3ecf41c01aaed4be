/*
 * Builds a table of news contents from every column where the session user holds the "审核新闻" right,
 * and publishes or withdraws the contents whose IDs come back in a request parameter. init must
 * run before rendering: it reads titlesize and renames the "result" target in checkbox onclick
 * scripts to resultdarpent_ plus the component name, which is the parameter service later reads.
 * service reloads and orders the contents, then applies setResult. modifyCellValue fills each cell
 * and, as rows render, appends to the onclicks and tools lists that getMouseClick and getTools
 * read back by row.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.user.User;
import com.syratra.website.Column;
import com.syratra.website.Content;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//用户有审核权限的栏目下的新闻列表
public class NewReleaseListModel extends HTMLBasicTableModel {

	protected HTMLBasicComponent component = null;

	protected LinkedList contents = null;
	protected User loginUser = null;
	/**
	 * Maximum displayed title length, read from the titlesize attribute in init; titles at or
	 * above it are cut in column 2.
	 */
	protected int titleSize;
	/**
	 * Maps attribute names to substring filters; when it is empty, service loads contents without
	 * filtering.
	 */
	private Hashtable condition=new Hashtable();
	/**
	 * Onclick scripts collected in column 2 as rows render; because a script is added only when
	 * the cell holds a link, indexes match rows only if every row's cell had one.
	 */
	private List onclicks=new LinkedList();
	/**
	 * One list per rendered row holding the child nodes of its column 7 cell, appended in render
	 * order and cleared in service.
	 */
	private List tools=new LinkedList();
	/**
	 * Scratch list reused for each row; a fresh copy goes into tools, so clearing it does not
	 * alter rows already stored.
	 */
	private List currentRowTools=new LinkedList();

//	得列数,一列对应一个字段的值，站点标志、控件类型、字段内容
	public int getColumnCount() {
		return 9;
	}

//	取得第index列的标签名
	public String getColumnName(int index) {
		if(index==0)
			return "标题";
		if(index==1)
			return "所在栏目";
		if(index==2)
			return "采编人";
		if(index==3)
			return "采编日期";
		if(index==4)
			return "状态";
		return "";
	}

//	取得行数目
	public int getRowCount() {
		return contents.size();
	}

//	得到第col列的类型
	public String getType(int col) {
		if(col==0||col==8)
			return "space";
		if(col==1)
			return "checkbox";
		if(col==2)
			return "link";
		if(col==7)
			return "modify";
		return "td";
	}

//	设置查询条件
	public void setCondition(String k) {
	}

//	设置查询条件
	public void setCondition(Hashtable ht){
		condition=ht;
	}

//	根据row,col取得相应的值，放到td中
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		Content cont=(Content)contents.get(row);
		if(col==1)
		{
			// The first element typed checkbox in the cell takes the content ID as its name, so a
			// submitted checkbox identifies its row.
			Element e=(Element)ExtendElement.findElements(td,"type","checkbox").get(0);
			String str=e.getAttribute("name");
			str=str.replaceAll(str,cont.getID());
			e.setAttribute("name",str);	
		}
		else
		if(col==2)
		{
			LinkedList links=ExtendElement.findElements(td,"type","link");
			if(links.size()!=0)
			{
				Element link=(Element)links.get(0);
				String value=link.getAttribute("onclick");
				// Inserts the content ID after "id=" and the content's templatenames attribute
				// after "templatename="; replaceAll changes every occurrence, not just the first.
				value=value.replaceAll("id=","id="+cont.getID());
				value=value.replaceAll("templatename=","templatename="+(String)cont.getAttributes().get("templatenames"));
				link.setAttribute("onclick",value);	
				onclicks.add(value);
			}
			String titl = cont.getTitle().getTitleContent();
			// Titles of length titleSize or more are cut to titleSize-3 characters plus "...", so
			// the text stays titleSize long; e.g. titlesize 20 and a 25-character title give 17
			// characters and the dots.
			if (titl.length() >= titleSize)
			{
				titl = titl.substring(0, titleSize - 3) + "...";
				ExtendElement.replaceElementContext(td,doc.createTextNode(titl));
			}
			else
			{
				ExtendElement.replaceElementContext(td,doc.createTextNode(titl));
			}
		}
		else if(col==3)
		{
			LinkedList ll=cont.getColumn().getParentsWithoutRoot();
			String nodes="";
			// Walks the parent list from its last entry to its first, joining with ">" and ending
			// with the column name; parents [x, y] and name n give "y>x>n".
			for(int i=ll.size()-1;i>=0;i--)
				nodes+=ll.get(i)+">";
			String name=(String)cont.getColumn().getAttributes().get("name");
			ExtendElement.replaceElementContext(td,doc.createTextNode(nodes+name));
			return;
		}
		else if(col==4)
		{
			ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("username")));
		}
		else if(col==5)
			{
				//截取采编时间的年月日时分
				String time = (String)cont.getAttributes().get("finishtime");
				// Keeps the first 16 characters of finishtime, the year-to-minute part named in
				// the comment above.
				ExtendElement.replaceElementContext(td,doc.createTextNode(time.substring(0,16)));
			}
				else if(col==6)
				{
					ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("state")));
				}
				else if (col==7)
				{
					LinkedList links=ExtendElement.findElements(td,"type","link");
					Element link=(Element)links.get(0);
					String value=link.getAttribute("onclick");
					value=value.replaceAll("id=","id="+cont.getID());
					link.setAttribute("onclick",value);	
					// Stores a copy of this row's tool nodes so getTools(row) can return them; the
					// shared list is cleared first so entries from earlier rows do not leak in.
					currentRowTools.clear();
					currentRowTools.add(td.getChildNodes());
					tools.add(new LinkedList(currentRowTools));
				}
	}

//	初始化模型
	public void init(HttpServletRequest request) throws Exception
	{
		Element element = component.getElement();
		// Throws NumberFormatException if titlesize is missing or not an integer.
		titleSize = Integer.parseInt(element.getAttribute("titlesize"));
		setOnclickContent();
	}
	
	private void setOnclickContent()
	{
		LinkedList list = ExtendElement.findElements(component.getElement(),
				"type", "checkbox");
		Iterator iter = list.iterator();
		while (iter.hasNext())
		{
			Element e = (Element) iter.next();
			// Only checkbox onclicks that mention "result" are rewritten.
			if (e.getAttribute("onclick").indexOf("result") != -1)
			{
				replaceRestult(e);
			}
		}
	}
	
	private void replaceRestult(Element checkboxElem) 
	{
		String onclick = checkboxElem.getAttribute("onclick");

		// replaceAll rewrites every occurrence of "result", so the script writes to the
		// per-component parameter that service reads.
		onclick = onclick.replaceAll("result","resultdarpent_"+component.getName());
		checkboxElem.setAttribute("onclick", onclick);
	}

//	响应服务请求，取得待审核的新闻并处理发布或撤销操作
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		loginUser = (User) request.getSession().getAttribute("loginUser");
		// Clears the per-render lists so rows from an earlier request do not shift the row
		// indexes.
		onclicks.clear();
		tools.clear();
		//操作类型，notrelease表示撤销发布
		String action = request.getParameter("action");
		
		if(condition.size()==0)
			contents=getAuditingContents(loginUser);
		else
			contents=getAuditingContents(loginUser,condition);
		// Reversing and then grouping puts unpublished contents first and published ones after,
		// each group in reversed load order; the grouped list is a new list, so clearing contents
		// before copying it back loses nothing.
		Collections.reverse(contents);
		
		LinkedList list = group(contents);
		contents.clear();
		contents.addAll(list);
		//发布新闻
		String result = request.getParameter("resultdarpent_" + component.getName());
		// With no selected IDs the request only refreshes the list; otherwise setResult publishes
		// the selected contents or, for action notrelease, withdraws them.
		if(result == null ||result.equals(""))	return;
		setResult(result,action);
		return;
	}

//	设置组件
	public void setComponent(HTMLBasicComponent component) {
		this.component=component;
	}

//	更新数据模型
	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
	}

//	得到用户有审核权限的栏目上的所有新闻。
	public LinkedList getAuditingContents(User user) throws Exception
	{
		LinkedList result=new LinkedList();
		//取得所有栏目
		LinkedList columns = EntityManager.getInstance().getObjects("com.syratra.website.Column");

		for (int i = 0; i < columns.size(); i++)
		{
			Column column = (Column) columns.get(i);
			if (LicensePolicyTool.hasRight(user, column, "审核新闻"))
				result.addAll(column.getContents());
		}

		return result;
	}
	
	/**
	 * Loads every content of each permitted column, then removes each one whose attribute lacks
	 * the search value for any key; e.g. the filter title→"abc" drops a content whose title
	 * attribute is "xyz".
	 */
	public LinkedList getAuditingContents(User user, Hashtable ht) throws Exception
	{
		LinkedList list = new LinkedList();
		//取得所有栏目
		LinkedList columns = EntityManager.getInstance().getObjects("com.syratra.website.Column");

		for (int i = 0; i < columns.size(); i++)
		{
			Column column = (Column) columns.get(i);

			if (LicensePolicyTool.hasRight(user, column, "审核新闻"))
			{
				//将用户有审核权限的栏目下的新闻都存入list中。
				Collection coll = column.getContents();
				list.addAll(coll);
				Iterator it = coll.iterator();
				while (it.hasNext())
				{
					Content con = (Content) it.next();
					Enumeration en = ht.keys();
					while (en.hasMoreElements())
					{
						String name = (String) en.nextElement();
						String value = (String) ht.get(name);

						if (setSearchResult(con, name, value))
							list.remove(con);
					}
				}
			}
		}
		return list;
	}
//	搜索结果
	private boolean setSearchResult(Content con, String name, String searchValue)
	{
		//根据键值取得查询属性的value
		String value = (String) con.getAttributes().get(name);
		// Returns true, meaning "remove", when the content's attribute does not contain the search
		// value as a substring.
		if(value.indexOf(searchValue)==-1)
			return true;
		else
			return false;
	}
	
//	搜索结果分类
	public LinkedList group(LinkedList list) throws Exception
	{
		LinkedList okrealease = new LinkedList();
		LinkedList notrealease = new LinkedList();
		Iterator iter = list.iterator();
		while (iter.hasNext())
		{
			Content item = (Content) iter.next();

			// Contents whose state is 已发布 go to the end; all others, including those with no
			// state, come first, and order is kept within each group.
			if ("已发布".equals(item.getAttributes().get("state")))
			{
				okrealease.add(item);
			}
			else
			{
				notrealease.add(item);
			}
		}
		notrealease.addAll(okrealease);

		return notrealease;
	}
	
//	设置结果
	public void setResult(String result,String action) throws Exception
	{
		LinkedList items = Tools.stringToLinkedList(result);
		//对已发布的新闻进行撤销操作。
		if(action!=null&&action.equals("notrelease")){
			for (int i = 0; i < items.size(); i++)
			{
				Content content = (Content) ManagerGroup.getManagerGroup().getObject((String) items.get(i));

				if (content != null && canAudit(content))
				{
					//将Content对象状态设为未发布
					content.getAttributes().put("state","未发布");
					//将Content对象的isrealease属性设为false
					content.getAttributes().put("isrelease", "false" );
					//更新
					content.update();
				}
			}
		}
		else{
			for (int i = 0; i < items.size(); i++)
			{
				Content content = (Content) ManagerGroup.getManagerGroup().getObject((String) items.get(i));

				if (content != null && canAudit(content))
				{
					//将Content对象的isrealease属性设为true
					content.getAttributes().put("isrelease", "true");
					//取得当前的日期
					String currentdate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					//根据日期取得yyyymmdd形式的日期
					int current=getDate(currentdate);
					//开始日期不晚于当前日期时，状态设为已发布，否则状态不变
					checkStrart(content,current);
					//记录发布时间和发布人
					String time=Tools.getTimeOfToday();
					content.getAttributes().put("releasetime",time );
					content.getAttributes().put("releaseuser",loginUser.getAttributes().get("name"));
					//更新
					content.update();
				}
			}
			// Only the release branch makes the page body close its window on load; withdrawing
			// leaves the page open.
			Element body = (Element) component.getPage().getDocument().getElementsByTagName("body").item(0);
			//点发布按钮时执行window.close();
			body.setAttribute("onload", "window.close()");
		}
	}
	
//	当前用户是否有审核该新闻所在栏目的权限
	private boolean canAudit(Content content) throws Exception
	{
		Column column = content.getColumn();
		return column != null && LicensePolicyTool.hasRight(loginUser, column, "审核新闻");
	}

//	取得yyyymmdd形式的日期
	private int getDate(String date) 
	{
		int i = 0;
		try
		{
			// Takes characters 0-3, 5-6 and 8-9, so a "yyyy-MM-dd" string becomes yyyyMMdd; any
			// failure, such as a too-short string, yields 0.
			date = date.substring(0, 4) + date.substring(5, 7)
					+ date.substring(8, 10);
			i = Integer.parseInt(date);
		}
		catch (Exception e)
		{
		}
		return i;
	}
	
//	检查开始日期是否合适
	private void checkStrart(Content c, int currentdate) throws Exception
	{
		String startdate = (String) c.getAttributes().get("startdate");
		if (startdate != null && !startdate.equals(""))
		{
			try
			{
				int start = getDate(startdate);

				// A start date after today leaves the state unchanged; a 0 from either parse skips
				// this check, so the content is marked 已发布.
				if (start != 0 && currentdate != 0 && start > currentdate)
					return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		c.getAttributes().put("state", "已发布");
	}

	public int getCount()
	{
		return contents.size();
	}

	/**
	 * getCount, getContext, getMouseClick and getTools read the lists built by service and
	 * modifyCellValue, so they must be called after those.
	 */
	public String getContext(int row)
	{
		Content content = (Content)contents.get(row);
		return content.getTitle().getTitleContent();
	}

	public String getMouseClick(int row)
	{
		return (String)this.onclicks.get(row);
	}

	public List getTools(int row)
	{
		return (List)this.tools.get(row);
	}
}
