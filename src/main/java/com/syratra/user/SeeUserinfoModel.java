/*
 * Lists every User entity as a three-column HTML table (Chinese name, login name, department path)
 * and lets the page filter and sort those rows. init loads the full user list. service parses the
 * "condition" request parameter with dealRequest and narrows the list through getResult once per
 * condition key. modifyCellValue renders one cell at a time; once sort has been called, it
 * re-sorts the shared list before every cell, in the direction chosen by the orderby flag.
 * Filtering, sorting and rendering all read and replace the single users list.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.workflow.support.sortInterface;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 用户信息查看表格模型
 * 
 * @see com.syratra.htmlcomponent.HTMLTableModel
 */
public class SeeUserinfoModel implements HTMLTableModel, sortInterface {
	/**
	 * Current rows in display order. init and each filter pass replace this list; sort reorders it
	 * in place.
	 */
	private LinkedList users = new LinkedList();
	/**
	 * Direction flag flipped by setOrderBy: true makes modifyCellValue call sort (ascending),
	 * false makes it call reverseSort.
	 */
	protected boolean orderby = false;
	/**
	 * Set by the first sort call and never cleared, so after that every cell render sorts again.
	 */
	private boolean issort = false;
	/**
	 * Key of the last sort, reused by modifyCellValue to repeat that sort.
	 */
	protected String sortname = "";

	public SeeUserinfoModel() {

	}

	/**
	 * Replaces the rows with all User objects; must run before service, because filtering narrows
	 * whatever list is current.
	 */
	public void init(HttpServletRequest request) throws Exception {
		users = EntityManager.getInstance().getObjects("com.syratra.user.User");
	}
	/**
	 * 列数
	 * 
	 * @return int
	 */
	public int getColumnCount() {
		return 3;
	}

	public void setCondition(String condition) {

	}

	/**
	 * 列名
	 * 
	 * @return java.lang.String
	 * @param index
	 *            int
	 */
	public String getColumnName(int index) {
		// Index 0..2 maps to a header; any other index yields the literal text "null".
		if (index == 0)
			return "中文名称";
		else
			if (index == 1)
				return "登录名称";
			else
				if (index == 2)
					return "所属部门";
		return "null";
	}

	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	public int getRowCount() {
		return users.size();
	}

	/**
	 * Each key filters the output of the previous one, so several conditions combine as AND; on an
	 * exception the list keeps whatever filtering finished before it.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) {
		try {
			String conditionJsp = request.getParameter("condition");
			Hashtable con = new Hashtable();
			if (conditionJsp != null) { //如果有检索条件
				con = dealRequest(conditionJsp);
				Enumeration enu = con.keys();
				while (enu.hasMoreElements()) { //更多的条件
					String t = (String) enu.nextElement(); //t为当前的条件
					users = getResult(users, t,(String)con.get(t));

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits "k1=v1&k2=v2" into a table. The appended "&" makes the last pair end at a delimiter
	 * too, e.g. "ename=li&cname=wang" gives "ename"->"li" (i=0, begin=8), then "cname"->"wang"
	 * (i=9). A repeated key keeps its last value; an empty string yields an empty table; a pair
	 * without "=" makes substring throw, which service catches.
	 */
	public Hashtable dealRequest(String req) {
		req += "&";
		Hashtable ht = new Hashtable();
		for (int i = 0; i < req.length() - 1;) {
			int begin = req.indexOf("&", i);
			String sub = req.substring(i, begin);
			int j = sub.indexOf("=");
			String key = sub.substring(0, j);
			String value = sub.substring(j + 1, sub.length());
			ht.put(key, value);
			i = begin + 1;
		}
		return ht;
	}
	/**
	 * 按条件过滤用户列表
	 * 
	 * @return 符合条件的用户
	 * @param v
	 *            用户列表
	 * @param key
	 *            条件名(ename/cname/organization)
	 * @param value
	 *            条件值
	 */
	public LinkedList getResult(LinkedList v, String key,String value) {
		// Matching is a case-sensitive substring test; a key other than ename, cname or
		// organization matches no user, and any exception (such as a missing attribute) returns an
		// empty list.
		try {
			LinkedList result = new LinkedList();
			for (int i = 0; i < v.size(); i++) {
				                
				if(key.equals("ename")){
					String ename = (String)(((User)v.get(i)).getAttributes().get("ename"));
					if(ename.indexOf(value)!=-1)
					  result.add((User)v.get(i));	
				}else if(key.equals("cname")){
					String cname = (String)(((User)v.get(i)).getAttributes().get("name"));
					if(cname.indexOf(value)!=-1)
					  result.add((User)v.get(i));	
				}else if(key.equals("organization")){
					// Department matching uses the parent resource's toString text.
					String organization = ((User)v.get(i)).getParent().toString();
					if(organization.indexOf(value)!=-1)
					   result.add((User)v.get(i));
				}
				
			}
			return result;

		} catch (Exception e) {
			e.printStackTrace();
			return new LinkedList();
		}
	}
	/**
	 * Sorting runs before every cell, but the same key gives the same order each time, so row
	 * indexes stay consistent across the cells of a render.
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {		
		if (getsort() && getOrderBy() == true)
			sort(getsortname());
		if (getsort() && getOrderBy() == false)
			reverseSort(getsortname());
		User user = (User) users.get(row);
		if (col == 0)
			ExtendElement.replaceElementContext(td, doc.createTextNode((String) user.getAttributes().get("name")));
		else
			if (col == 1)
				ExtendElement.replaceElementContext(td, doc.createTextNode((String) user.getAttributes().get("ename")));
			else
				if (col == 2)
					ExtendElement.replaceElementContext(td, doc.createTextNode(user.getPath()));

	}

	/**
	 * Every column renders as a plain td; a col outside 0..2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getType(int col) {
		String[] types = { "td", "td", "td" };
		return types[col];
	}

	/**
	 * Builds "value_ID" strings, sorts them as text, then reads back the IDs to rebuild the order.
	 * For example, ("Wang", 7) and ("Li", 3) become "Wang_7" and "Li_3", which sort to Li then
	 * Wang. The appended ID keeps users with equal names apart.
	 */
	public void sort(String key) {
		setsort();
		sortname = key;

		String[] temp = new String[users.size()];
		LinkedList sortedUsers = new LinkedList();
		try {
			if (key.equals("SeeUserinfoModel0")) {
				for (int i = 0; i < users.size(); i++) {
					User user = (User) users.get(i);
					String tempstring = (String) (user.getAttributes().get("name")) + "_" + user.getID();
					temp[i] = tempstring;
				}
			}
			// With any key other than these two, temp holds only nulls; Arrays.sort then throws
			// and the empty catch leaves users unchanged.
			if (key.equals("SeeUserinfoModel1")) {
				for (int i = 0; i < users.size(); i++) {
					User user = (User) users.get(i);
					String tempstring = (String) (user.getAttributes().get("ename")) + "_" + user.getID();
					temp[i] = tempstring;
				}
			}

			Arrays.sort(temp);
			for (int i = 0; i < temp.length; i++) {
				String value = temp[i];
				// lastIndexOf is used so underscores inside the name do not cut the ID short.
				String id = value.substring(temp[i].lastIndexOf("_") + 1);
				for (int j = 0; j < users.size(); j++) {
					User user = (User) users.get(j);
					if (user.getID().equals(id))
						sortedUsers.add(user);
				}
			}
			// Clear plus addAll reorders the existing list object rather than replacing it.
			users.clear();
			users.addAll(sortedUsers);
		} catch (Exception e) {

		}

	}
	
	public void updatePageElement(HTMLBasicComponent c) throws Exception{
		
	}
	public void setComponent(HTMLBasicComponent component) {
	}
	
	public void setOrderBy() {
		orderby = !orderby;
	}

	public boolean getOrderBy() {
		return orderby;
	}
	/**
	 * Sorts ascending with the same key, then rebuilds users from a copy read back to front.
	 */
	public void reverseSort(String key) {
		sort(key);
		LinkedList v = new LinkedList();
		v.addAll(users);
		users.clear();
		for (int i = (v.size() - 1); i >= 0; i--) {
			users.add(v.get(i));
		}
	}
	public void setsort() {
		issort = true;
	}

	public boolean getsort() {
		return issort;
	}
	public String getsortname() {
		return sortname;
	}
}
