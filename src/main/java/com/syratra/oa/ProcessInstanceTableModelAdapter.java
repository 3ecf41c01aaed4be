/*
 * Table model adapter that lists the workflow process instances for the process definition named
 * by the parentid parameter. It uses eight columns: spacer, checkbox, initiator, the first
 * activity's finish time, title, observe link, delete link and spacer. service loads the
 * instances, sorts them newest first by their first activity's sendtime, reads the title length
 * limit, handles the deleteselected action and then applies any search condition given to
 * setCondition. The condition must therefore be set before service runs. modifyCellValue then
 * fills each cell from the resulting list, taking the entry at the row index.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLTableModelAdapter;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessInstanceTableModelAdapter implements HTMLTableModelAdapter {
	private Collection processes = new LinkedList();
	protected HTMLBasicComponent component = null;
	protected String processDefName = "";
	protected int titleSize =0;
	protected Hashtable condition = new Hashtable();

	public ProcessInstanceTableModelAdapter() {

	}

	public int getColumnCount() {
		// This must match the length of the types array in getType, which covers indexes 0 to 7.
		return 8;
	}

	public String getColumnName(int col) {
		if (col == 2) {
			return "发起人";
		} else if (col == 3) {
			return "发起时间";
		} else if (col == 4) {
			return "标题";
		} else {
			return "";
		}
	}

	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	public int getRowCount() {
		return processes.size();
	}

	public String getType(int col) {
		String[] types = {
				"space", "checkbox", "td", "td", "td", "observer", "delete",
				"space"};
		// A col outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		return types[col];
	}

	public void setCondition(String condition) {

	}
	
	public void setCondition(Hashtable condition){
		this.condition = condition;
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		// row indexes the list as sorted and filtered by service, so service must run before the
		// cells are filled.
		ProcessInstance process = (ProcessInstance) ((LinkedList) processes).
				get(row);
		ActivityInstance actIns = process.getFirstActivity();
		if (col == 1) {
			Element e = (Element) ExtendElement.findElements(td, "type",
					"checkbox").get(0);
			e.setAttribute("name", process.getId());
			String onclick = e.getAttribute("onclick");
			// The checkbox's onclick is pointed at resultdarpent_ plus this component's name,
			// which is the parameter disposeMoreDelete reads the selected ids from.
			onclick = onclick.replaceAll("result", "resultdarpent_" +component.getName());
			e.setAttribute("onclick", onclick);
		} else if (col == 2) {
			if (actIns != null) {
				String name = getStartPeople(actIns);
				ExtendElement.replaceElementContext(td, doc.createTextNode(name));
			}
		} else if (col == 3) {
			if (actIns != null) {
				String time = getTime(actIns);
				ExtendElement.replaceElementContext(td, doc.createTextNode(time));
			}
		} else if (col == 4) {
			if (process != null) {
				String title = getTitleOfProcessInstance(process);
				ExtendElement.replaceElementContext(td, doc.createTextNode(title));
			}

		} else if (col == 5) { 
			if (actIns != null) {
				String firstID = actIns.getId();
				Element e = (Element) ExtendElement.findElements(td, "type",
						"link").get(0);
				String onclick = e.getAttribute("onclick");
				// Every activityid= in the observe link's onclick gets the first activity's id
				// appended.
				onclick = onclick.replaceAll("activityid=",
																		 "activityid=" + firstID);
				e.setAttribute("onclick", onclick);
			}
		} else if (col == 6) {
			if (process != null) {
				Element e = (Element) ExtendElement.findElements(td, "type",
						"delete").get(0);
				String onclick = e.getAttribute("onclick");
				// The process id is appended after each id= in the delete link's onclick.
				onclick = onclick.replaceAll("id=",
																		 "id=" + process.getId());
				e.setAttribute("onclick", onclick);
			}
		}
	}

	public void init(HttpServletRequest request) throws Exception {
		processDefName = request.getParameter("parentid");
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		if (processDefName != null ){
			processes = getProcessesForProcessDefName(processDefName);
		}
		//排序
		Collections.sort((LinkedList)processes,new ProcessInstanceComparator());
		//设置标题长度
		String size = component.getElement().getAttribute("titlesize");
		// The titlesize attribute on the component's element sets the cut-off length that
		// getTitleOfProcessInstance uses.
		setTitleSize(size);
		//处理多项删除功能
		String action = request.getParameter("action");
		if (action !=null && action.equals("deleteselected")){
			// Deletion runs on the full loaded list before any search filtering. filters keeps
			// list order, so the rows stay newest first.
			disposeMoreDelete(request);
		}
		//判断是否有搜索条件，若有则过滤数据
		if (condition !=null && condition.size() >0)
			filters();
	}
	
	private void filters(){
		LinkedList result = new LinkedList();
		Iterator iter = processes.iterator();
		while (iter.hasNext()){
			ProcessInstance pi = (ProcessInstance)iter.next();
			if (pi == null) continue;
			if (filter(pi))
			result.add(pi);
		}
		//只留下符合搜索条件的processes
		processes = result;
	}
	
	private boolean filter(ProcessInstance pi){
		Iterator iter = condition.keySet().iterator();
		while (iter.hasNext()){
			String key = (String)iter.next();
			// Every non-empty condition value must match, each as a substring test on the value
			// from getProcessInstanceValueForKey. For example, {name: an, title: leave} keeps an
			// instance only if its initiator name contains an and its full title contains leave.
			String keyValue = (String)condition.get(key);
			if (keyValue !=null && !keyValue.equals("")){			
				//获取pi的value ,key确定如何获取
				String piValue = getProcessInstanceValueForKey(pi,key);				
				if (piValue.indexOf(keyValue) ==-1)
					return false;
			}
		}
		return true;
	}
	
	private String getProcessInstanceValueForKey(ProcessInstance pi,String key){
		String result = "";
		ActivityInstance actIns = pi.getFirstActivity();
		// An unknown key yields an empty string, which contains no non-empty value, so that key
		// filters out every instance.
		if (key.equals("name")){	
			if (actIns !=null)
				result = getStartPeople(actIns);			
		}else if (key.equals("finishtime")){
			if (actIns !=null)
				result = getTime(actIns);
		}else if (key.equals("title")){
			result= getFullTitleOfProcessInstance(pi);
		}
		return result;		
	}

	private String getStartPeople(ActivityInstance actIns){
		String result = "";
		result = (String) actIns.getPerson().getAttributes().get("name");
		if (result == null || result.equals(""))
			result = "??";
		return result;
	}

	private String getTime(ActivityInstance actIns){
		String result = "";
		result = (String) actIns.getAttributes().get("finishtime");
		// finishtime is read as digits laid out YYYYMMDDhhmm..., and the output is YYYY-MM-DD
		// hh:mm. The value needs at least 12 characters.
		if (result != null && !result.equals(""))
			result = result.substring(0, 4) + "-" +
					result.substring(4, 6) + "-" +
					result.substring(6, 8) + " " +
					result.substring(8, 10) + ":" +
					result.substring(10, 12);
		else
			result = "??";
		return result;
	}

	private String getTitleOfProcessInstance(ProcessInstance process) {
		// A title longer than titleSize is cut to titleSize-3 characters plus "...". With the
		// default of 20, a 25-character title shows 17 characters and the dots, 20 in all.
		String result = getFullTitleOfProcessInstance(process);
		//处理标题太长，自动隐藏
		if (result.length() > titleSize)
			result = result.substring(0,titleSize -3) +"...";
		return result;
	}

	private String getFullTitleOfProcessInstance(ProcessInstance process) {
		// The title is the first summary entry of the transfer, and null gives Error. For a single
		// full-width space, the title is built as the initiator's name, then 进行, then the
		// definition name with every 流程 removed.
		String result = process.getTransfer().getSummery()[0];
		if (result == null) {
			result = "Error";
		} else if (result.equals("　")) { //该结果表示有该流程发起
			String initiator = (String)process.getFirstActivity().getPerson().
					getAttributes().get("name");
			String processname = process.getDefine().getName();
			if (processname.indexOf("流程") != -1)
				processname = processname.replaceAll("流程", "");
			result = initiator + "进行" + processname;
		}
		return result;
	}

	private void disposeMoreDelete(HttpServletRequest request) throws Exception {
    // Each selected id is removed from processes before pi.remove(user), so the deleted rows are
    // not rendered in this response.
    String selected = request.getParameter("resultdarpent_" +component.getName());
		if (selected !=null && !selected.equals("")){
    LinkedList IDS = Tools.stringToLinkedList(selected);
    User user = (User)request.getSession().getAttribute("loginUser");
    Iterator iter = IDS.iterator();
    while(iter.hasNext()){
      String id = (String)iter.next();
      ProcessInstance pi =	ProcessInstanceManager.getProcess(id);
      processes.remove(pi);
      pi.remove(user);
    }
    }
  }

	private Collection getProcessesForProcessDefName(String processDefName) throws Exception {
		Collection result = new LinkedList();
		result = ProcessInstanceManager.getEffectProcessByName(
				processDefName);
		return result;
	}
	//设置标题的显示长度
  private void setTitleSize(String size){
    // A non-numeric titlesize makes Integer.parseInt throw NumberFormatException out of service.
    if  (size !=null && !size.equals(""))
      titleSize = Integer.parseInt(size);
    else
      titleSize =20;
  }

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {

	}

	class ProcessInstanceComparator implements Comparator {

		public ProcessInstanceComparator() {
		}

		/**
		 * Compares sendtime strings in reverse, so later times sort first. Instances with no first
		 * activity or no sendtime compare as empty strings and fall to the end.
		 */
		public int compare(Object o1, Object o2) {
			ProcessInstance p1 = (ProcessInstance)o1;
			ProcessInstance p2 = (ProcessInstance)o2;
			ActivityInstance a1 = p1.getFirstActivity();
			ActivityInstance a2 = p2.getFirstActivity();
			String t1 = a1 == null ? null :
          (String) a1.getAttributes().get("sendtime");
			String t2 = a2 == null ? null : (String) a2.getAttributes().get("sendtime");
			if (t1 == null) t1 = "";
			if (t2 == null) t2 = "";
			return t2.compareTo(t1);
		}
	}
}
