/*
 * Lists process definitions in a two-column selection table, with the name in one column and a
 * choice control in the other. init loads every definition with a non-empty name and, when the
 * component element has a "userweituo" attribute, drops the processes the login user has
 * delegated. service keeps track of toggled ids across requests and, on a real submit, resolves
 * them into selected, which getResult returns.
 */
package com.syratra.adapter;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.user.User;
import com.syratra.workflow.perform.ProcessDef;
import com.syratra.workflow.perform.ProcessDefManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessDefineChooceTableModel implements HTMLTableModel {

	/**
	 * Row index maps straight to list position, so rows keep the manager's iteration order.
	 */
	private Collection processes = new LinkedList();

	protected HTMLBasicComponent component = null;

	protected Collection selected = new LinkedList();
	
	/**
	 * Holds ids toggled an odd number of times, e.g. submitting "a,b" and then "a" leaves [b].
	 */
	protected LinkedList changed=new LinkedList();

	public ProcessDefineChooceTableModel() {

	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int col) {
		return "　";
	}

	public Object getDatas() {
		return null;
	}

	public String getColumnEname(int index) {
		return "";
	}

	public LinkedList getResult() {
		return (LinkedList) selected;
	}

	public int getRowCount() {
		return processes.size();
	}

	public String getType(int col) {
		if (col == 0) {
			return "td";
		} else {
			return "chose";
		}
	}

	public void setCondition(String condition) {

	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		// The cast works because processes is always created as a LinkedList.
		ProcessDef p = (ProcessDef) ((LinkedList) processes).get(row);
		if (col == 0) {
			String processName = p.getName();
			ExtendElement.replaceElementContext(td, doc
					.createTextNode(processName));
		}
		if (col == 1) {
			// Takes the first element whose "choice" is "true" and sets its name attribute to the
			// process name.
			Element e = (Element) ExtendElement.findElements(td, "choice",
					"true").get(0);
			String str = e.getAttribute("name");
			str = str.replace(str, p.getName());
			e.setAttribute("name", str);
		}
	}

	public void init(HttpServletRequest request) throws Exception {
		ProcessDefManager procDefManager = ((ProcessDefManager) ManagerGroup
				.getManagerGroup().getManager("processdef"));
		Iterator iter = procDefManager.getProcessesIterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			if(o!=null)
			{
				ProcessDef def=(ProcessDef)o;
				// Null entries and definitions with an empty name are left out of the table.
				if(def.getName().equals(""))
				{
					continue;
				}
				processes.add((ProcessDef) o);			
			}
		}
		Element e = component.getElement();
		if(e.hasAttribute("userweituo"))
		{
			//加入委托人不能发的流程
			HashSet weituo=new HashSet();
			User user=(User)request.getSession().getAttribute("loginUser");
			
			//查找委托人和接受者数据
			String sql="select f_state,f_shiwu from t_wt where f_userid='"+user.getID()+"'";
			
			//执行sql语句
			String[][] result=DBTools.executeQueryWithTableHead(sql);
			
			//找出不能委托的流程
			for(int i=1;i<result.length;i++)
			{
				String state=result[i][0];
				if(state!=null)
				{
					// Rows with an empty state or state "正在委托" contribute their comma-separated
					// process ids; rows with a null state are ignored.
					if(state.equals("")||state.equals("正在委托"))
					{
						weituo.addAll(Tools.stringToLinkedList(result[i][1]));
					}	
				}					
			}
			
			iter=weituo.iterator();
			String o;
			
			//将当前用户委托其他用户的流程在可选流程中不显示
			while(iter.hasNext())
			{
				o=(String)iter.next();
				// Removal is by the definition object looked up for each delegated id.
				processes.remove(procDefManager.getProcessDef(o));
			}
		}
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String res=request.getParameter("resultdarpent_"+this.component.getName());
		LinkedList v=Tools.stringToLinkedList(res);
		for (int i=0;i<v.size();i++)
		{
			if(changed.contains(v.get(i)))
			{
				changed.remove(v.get(i));
			}
			else
			{
				changed.add(v.get(i));
			}
		}
		String reallsubmit=request.getParameter("reallysubmit");
		// A commit needs a non-empty "reallysubmit" and at least one pending toggle; clearing
		// afterwards lets the next round start fresh.
		if(reallsubmit!=null&&changed.size()>0&&!reallsubmit.equals(""))
		{
			setResult(LinkedListTostring(changed));
			changed.clear();
		}
	}

	/**
	 * Ids are resolved through ManagerGroup; objects already present are not added again, and
	 * nothing is ever removed from selected here.
	 */
	public void setResult(String result) {
		LinkedList items = Tools.stringToLinkedList(result);
		Object process;
		for (int i = 0; i < items.size(); i++) {
			process = ManagerGroup.getManagerGroup().getObject(
					(String) items.get(i));
			if (!selected.contains(process)) {
				selected.add(process);
			}
		}
	}

	/**
	 * Joins with commas and drops the trailing one, e.g. [a, b] gives "a,b", and an empty list
	 * gives "".
	 */
	public String LinkedListTostring(LinkedList v) {
		String end = "";
		for (int i = 0; i < v.size(); i++) {
			end = end + v.get(i) + ",";
		}
		if (!end.equals("")) {
			end = end.substring(0, end.length() - 1);
		}
		return end;
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent b) throws Exception {

	}

}
