/*
 * Builds the finished-items table for the logged-in user, with each column's behaviour chosen by
 * the type attributes of the td elements in the component's row template. service first handles
 * deletion, either of a single id via action=delete or of the checked ids via
 * action=deleteselected. It then loads the worked items, filters them by title, sorts them by
 * finish time and writes the row count. Checkbox state is kept across requests in the changed
 * list. Deletion goes ahead only for ids found among the login user's own worked items.
 * setComponent must run before any other call, because it fills the column types.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferInstance;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkedItemListModel extends HTMLBasicTableModel implements HTMLWithoutHeadTableModel{
	
	/**
	 * Ids checked so far, kept on this model instance between requests; an id reported a second
	 * time is removed again.
	 */
	protected LinkedList changed = new LinkedList();
	protected HTMLBasicComponent component = null;
	protected Object workedItems[] = null;
	protected User loginUser = null;
	protected boolean reverse = true;
	/**
	 * One type string per template td, in document order; getColumnCount and getType read it.
	 */
	private List tdTypes;
	
	public int getColumnCount() {
		return tdTypes.size();
	}
	
	public int getRowCount() {
		return workedItems.length;
	}
	
	public String getType(int col) {
		return (String)tdTypes.get(col);
	}
	
	public void setCondition(String condition) {
	}
	
	/**
	 * Dispatches on the column type, and an unknown type leaves the cell untouched. Only
	 * DOMException is caught, so other exceptions reach the caller.
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col,int titleSize) {
		try {
			Object objs[] = (Object[])workedItems[row];
			ActivityInstance activity = (ActivityInstance)objs[0];
			ProcessInstance process= (ProcessInstance) objs[1];
			if (tdTypes.get(col).equals("checkbox")) {
				Element e = (Element)ExtendElement.findElements(td, "type", "checkbox").get(0);
				e.setAttribute("name", activity.getId());
				String onclick = e.getAttribute("onclick");
				// The checkbox is named by the activity id. Rewriting "result" gives the
				// component-specific parameter name that updateChangedList reads back.
				onclick = onclick.replaceAll("result", "resultdarpent_" + component.getName());
				e.setAttribute("onclick", onclick);
			}
			else if (tdTypes.get(col).equals("link")) {
				// The view template name is the transfer's name plus a fixed suffix; it and the
				// process id are inserted after their keys in the onclick.
				String transferName = process.getDefine().getTransferAttributes().getAttribute("name");
				String templateName = transferName+"查看模板";
				
				Element e = (Element)ExtendElement.findElements(td, "type", "link").get(0);
				String onclick = e.getAttribute("onclick");
				onclick = onclick.replaceAll("templatename=", "templatename="+templateName);
				onclick = onclick.replaceAll("processid=", "processid="+process.getId());
				e.setAttribute("onclick", onclick);
				
				Element context = (Element) e.getElementsByTagName("context").item(0);
				
				TransferInstance ti = process.getTransfer();
				String title = ti.getSummery()[0];
				// The initiator-and-process-name fallback is used here when the summary equals
				// "??", and null gives "Error".
				if(title == null){
					title = "Error";
				}else if (title.equals("??")){
					String initiator = (String)process.getFirstActivity().getPerson().getAttributes().get("name");
					String processname = process.getDefine().getName();// 获得流程名
					if(processname.indexOf("流程")!=-1){
						processname = processname.replaceAll("流程","");// 把流程去掉
					}
					title = initiator + "进行" + processname;
				}
				
				String finishTime = (String)activity.getAttributes().get("finishtime"); 
				String originTime = new String("19700101080000");
				// An empty string also counts as missing. Otherwise it is formatted as yyyy-MM-dd
				// HH:mm, the same as the send time in the to-do list.
				if(finishTime != null && (!finishTime.equals(originTime)) && !finishTime.equals("")){	
					finishTime = finishTime.substring(0,4)+"-"+finishTime.substring(4,6)+
								"-"+finishTime.substring(6,8)+" "+
								finishTime.substring(8,10)+":"+finishTime.substring(10,12);
				}else{
					finishTime = "Error";
				}
				
				String topic = title + "【" + finishTime + "】";
				if(topic.length() > titleSize){
					topic = Tools.getNewTopic(topic,titleSize);
				}
				ExtendElement.replaceElementContext(context, doc.createTextNode(topic));
				
			}
			else if (tdTypes.get(col).equals("observer")) {
				// The observer link points at the first activity of the process, not at the
				// finished activity.
				Element e = (Element)ExtendElement.findElements(td, "type", "observer").get(0);
				ActivityInstance ac = process.getFirstActivity();
				String onclick = e.getAttribute("onclick");
				onclick = onclick.replaceAll("activityid=", "activityid=" + ac.getId());
				e.setAttribute("onclick", onclick);
			}
			else if (tdTypes.get(col).equals("delete")) {
				LinkedList list = ExtendElement.findElements(td, "type", "delete");
				if (list.size() > 0) {
					Element e = (Element)list.get(0);
					String onclick = e.getAttribute("onclick");
					// The "#id#" placeholder is replaced by the activity id; the cell is skipped
					// if it has no delete element.
					onclick = onclick.replaceAll("#id#", activity.getId());
					e.setAttribute("onclick", onclick);
				}
			}
		}
		catch (DOMException ex) {
			ex.printStackTrace();
		}
	}
	
	public void init(HttpServletRequest request) throws Exception {
		loginUser = (User)request.getSession().getAttribute("loginUser");
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String action = request.getParameter("action");
		// The single delete runs before the list is loaded, so the deleted item is absent from
		// this response.
		if(action != null && action.equals("delete")){
			doDelete(request);
		}
		// Checked-item deletion also runs before loading, for the same reason.
		updateChangedList(request);
		String names = component.getElement().getAttribute("processes");
		List list;
		if (names == null || names.equals("")) {
			list = ActivityManager.getWorkedItem(loginUser);
		}else {
			list = ActivityManager.getWorkeditem(loginUser, names);
		}
		System.out.println("已办查询");
		if(condition != null){
			// The condition is copied into a HashMap and each of its entries narrows the list in
			// turn.
			workedItems = search(list,new HashMap(condition)).toArray();
		}
		Arrays.sort(workedItems,new WorkedItemComparator(reverse));
		Document doc = component.getPage().getDocument();
		
		showRowCount(doc);
	}
	
	/**
	 * Does nothing when id is absent, is not among the user's worked items, or no activity is
	 * found for it.
	 */
	private void doDelete(HttpServletRequest request){
		String id = request.getParameter("id");
		System.out.println("id="+id);
		if (id == null || !isOwnWorkedItem(id)) {
			return;
		}
		ActivityInstance act = ActivityManager.getActivity(id);
		if (act == null) {
			return;
		}
		act.delete();
		System.out.println("删除已办");
	}
	
	/**
	 * Scans the user's whole worked-item list. Any exception counts as not owned, so the deletion
	 * is refused.
	 */
	private boolean isOwnWorkedItem(String id) {
		try {
			List items = ActivityManager.getWorkedItem(loginUser);
			for (int i = 0; i < items.size(); i++) {
				Object objs[] = (Object[])items.get(i);
				if (id.equals(((ActivityInstance)objs[0]).getId())) {
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The filters are applied one after another. Because getResult keeps items only for the
	 * "title" key, any other key yields an empty list.
	 */
	private List search(List list,Map condition) {
		List filtered = new LinkedList(list);
		Iterator enu = condition.entrySet().iterator();
		while(enu.hasNext()){
			Map.Entry entry = (Map.Entry)enu.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			filtered = getResult(filtered,key,value);
		}
		return filtered;
	}
	
	/**
	 * Toggles each reported id. For example, if changed holds a and the request reports a and b,
	 * changed becomes just b.
	 */
	private void updateChangedList(HttpServletRequest request) throws Exception {
		String res = request.getParameter("resultdarpent_" + component.getName());
		LinkedList v = Tools.stringToLinkedList(res);
		for (int i = 0; i < v.size(); i++) {
			if (changed.contains(v.get(i))) {
				changed.remove(v.get(i));
			}
			else {
				changed.add(v.get(i));
			}
		}
		
		String action = request.getParameter("action");
		
		if(action != null){
			// The deleteselected action deletes every checked id and then clears the selection; it
			// has no effect while nothing is checked.
			if(changed.size()>0){
				if (action.equals("deleteselected")){
					delete(changed);
					changed.clear();
				}
			}
		}
	}
	
	public void delete(LinkedList result) throws Exception {
		for (int i = 0; i < result.size(); i++) {
			String id = (String)result.get(i);
			// Null ids and ids the user does not own are skipped silently.
			if (id == null || !isOwnWorkedItem(id)) {
				continue;
			}
			ActivityInstance activity = ActivityManager.getActivity(id);
			activity.delete();
		}
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
		this.tdTypes = getColumnTypes(this.component.getElement());
	}
	
	/**
	 * Reads the first element of type "tr", then its first template child, and collects each td's
	 * type attribute; a missing type yields "".
	 */
	private List getColumnTypes(Element e) {
		List result = new LinkedList();
		Element tr = (Element)ExtendElement.findElements(e, "type", "tr").get(0);
		
		Element template = (Element)tr.getElementsByTagName("template").item(0);
		NodeList nl = template.getElementsByTagName("td");
		
		for (int i = 0; i < nl.getLength(); i++) {
			Element td = (Element)nl.item(i);
			String type = td.getAttribute("type");
			result.add(type);
		}
		return result;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {		
	}
	
	public void showRowCount(Document doc){
		String count = Integer.toString(workedItems.length);
		NodeList nl = component.getElement().getElementsByTagName("count");
		if(nl.getLength()>0){
			Element e = (Element)nl.item(0);
			ExtendElement.replaceElementContext(e,doc.createTextNode(count));
		}
	}
	
	class WorkedItemComparator implements Comparator{
		private boolean reverse;
		public WorkedItemComparator(boolean reverse){
			this.reverse = reverse;
		}
		public int compare(Object o1,Object o2) {
			Object objs1[] = (Object[]) o1;
			Object objs2[] = (Object[]) o2;
			ActivityInstance a1 = (ActivityInstance) objs1[0];
			ActivityInstance a2 = (ActivityInstance) objs2[0];
			String t1 = (String) a1.getAttributes().get("finishtime");
			String t2 = (String) a2.getAttributes().get("finishtime");
			if(t1 == null){
				// A missing finish time is replaced by the string form of BSCalendar.now() before
				// comparing.
				t1 = BSCalendar.now().toString();
			}
			if(t2 == null){
				t2 = BSCalendar.now().toString();
			}
			if(!reverse){
				return t1.compareTo(t2);
			}else{
				return t2.compareTo(t1);
			}
		}
	}
	/**
	 * Keeps the items whose transfer summary title contains the value; items with a null title are
	 * dropped.
	 */
	public List getResult(List items,String key,String value){
		LinkedList result = new LinkedList();
		for(int i=0;i<items.size();i++){
			Object[] objs = (Object[])items.get(i);
			ProcessInstance process =(ProcessInstance) objs[1];
			if(key.equals("title")){
				String title = process.getTransfer().getSummery()[0];
				if(title != null && title.indexOf(value)!= -1){
					result.add(objs);
				}
			}
		}
		return result;		
	}
}
