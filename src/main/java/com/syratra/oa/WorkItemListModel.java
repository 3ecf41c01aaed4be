/*
 * Builds the to-do work item table for the logged-in user. init reads the session user, and
 * service loads that user's work items from ActivityManager, optionally narrowed by the
 * component's processes and activitydef attributes. service then filters the items by title, sorts
 * them by send time and writes the row count into the page. modifyCellValue fills one cell: column
 * 1 gets a link carrying the activity id and a topic text, and column 2 gets an urgency icon
 * looked up in the database. init and setComponent must both run before service.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.DiversionDef;
import com.syratra.workflow.perform.ProcessDef;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferInstance;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkItemListModel extends HTMLBasicTableModel implements HTMLWithoutHeadTableModel{

	protected HTMLBasicComponent component = null;
	/**
	 * Each entry is an Object[] whose element 0 is an ActivityInstance and element 1 its
	 * ProcessInstance; null until service runs.
	 */
	protected Object workItems[] = null;
	/**
	 * Only the "title" key is read, by filterWorkItems.
	 */
	private Hashtable conditions = new Hashtable();
	protected User loginUser = null;
	/**
	 * True puts the latest send time first, because the comparator then swaps its operands.
	 */
	protected boolean reverse = true;
	
	public int getColumnCount() {
		return 5;
	}
	
	public int getRowCount() {
		// Before service has filled workItems, the array is null and the caught exception makes
		// the row count 0.
		try{
			return workItems.length;
		}
		catch (Exception ex) {
			return 0;
		}
	}
	
	public String getType(int col) {
		// Indexed by column, so a column outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		String types[] = new String[]{"space","link","warning","wt","space"};
		return types[col];
	}
	
	/**
	 * The body is empty, so a string condition has no effect; filtering uses the Hashtable given
	 * to the other overload.
	 */
	public void setCondition(String condition){
		
	}
	public void setCondition(Hashtable ht){
		this.conditions = ht;
	}
	public void modifyCellValue(Element td, Document doc, int row, int col,int titleSize){
		try{
			Object objs[] = (Object[])workItems[row];
			ActivityInstance activity =(ActivityInstance) objs[0];
			ProcessInstance pi = (ProcessInstance) objs[1];
			if (col == 1) {
				// Takes the first descendant whose type is "link"; if the template has none,
				// get(0) throws and the outer catch prints it.
				Element e = (Element) ExtendElement.findElements(td, "type", "link").get(0);
				setActivityIDOfOnclick(e, activity);
				
				String title = getTitleOfActivity(activity);
				
				Element context = (Element) e.getElementsByTagName("context").item(0);
				// Sender
				User user = null;
				// The sender is the person of the preceding activity; an activity with no
				// predecessor shows the login user instead.
				if (activity.getForeActivityInstance()!= null){
					ActivityInstance foreActivity = activity.getForeActivityInstance();
					user = foreActivity.getPerson();
				}else {
					user = loginUser;
				}
				String sender = null;
				
				if (user != null){
					sender = (String)user.getAttributes().get("name");
				}else{sender = "Error";}
				
				String sendTime =(String) activity.getAttributes().get("sendtime");
				String originTime = new String("19700101080000");
				// sendtime is read as digits in yyyyMMddHHmm order, so "yyyyMMddHHmmss" becomes
				// "yyyy-MM-dd HH:mm" and the seconds are dropped; a missing value or the fixed
				// origin value shows "Error".
				if(sendTime != null && (!sendTime.equals(originTime))){	
					sendTime = sendTime.substring(0,4)+"-"+sendTime.substring(4,6)+
								"-"+sendTime.substring(6,8)+" "+
								sendTime.substring(8,10)+":"+sendTime.substring(10,12);
				}else{
					sendTime = "Error";
				}
				String topic = "";
				String lineName = null;
				// Finds the diversion that links the preceding activity's definition to this one.
				// Any failure, such as a missing predecessor, leaves lineName null, and the
				// bracketed line part is then left out.
				try {
					ActivityInstance ParentActivity = activity.getForeActivityInstance();
					ActivityDef parentAD = ParentActivity.getDefine();
					ActivityDef ad = activity.getDefine();
					ProcessDef pd = pi.getDefine();
					DiversionDef dd = pd.getDiverison(parentAD, ad);
					lineName = dd.getName();
				}
				catch(Exception e1) {
					
				}
				if(lineName != null) {
					topic = title+"【"+sender+sendTime+"】"+"【"+ lineName + "】";
				}
				else {
					topic = title+"【"+sender + sendTime + "】";
				}
				// Topics longer than titleSize are shortened by Tools.getNewTopic.
				if(topic.length() > titleSize) {
					topic = Tools.getNewTopic(topic,titleSize);
				}
				ExtendElement.replaceElementContext(context, doc.createTextNode(topic));
			}
			else if(col == 2){
				// Only a FormTransferInstance is checked for an urgency attribute; other transfers
				// leave the cell unchanged.
				TransferInstance ti = pi.getTransfer();
				if (ti instanceof FormTransferInstance){
					FormTransferInstance fti = (FormTransferInstance)ti;
					Element e = (Element)ExtendElement.findElements(td,"type","picaddress").get(0); 
					String urgency = (String)fti.getAttributes().get("urgency");
					if(urgency != null && (!urgency.equals(""))){
						String addr = getIco(urgency);
						// getIco returns "" when no icon row exists, and the image then keeps its
						// template src.
						if(!addr.equals("")){
							e.setAttribute("src",addr);
							e.setAttribute("title",urgency);
						}
					}	
				}
			}
		}
		catch (Exception e) {
			// An exception in one cell is only printed, so the cell keeps whatever changes were
			// made before it.
			e.printStackTrace();
		}
	}
	
	private void setActivityIDOfOnclick(Element link, ActivityInstance activity) {
		String onclick = link.getAttribute("onclick");
		// Appends the id after every "activityID=" in the template onclick; for example
		// "...?activityID=" becomes "...?activityID=" plus the id.
		onclick = onclick.replaceAll("activityID=", "activityID=" + activity.getId());
		link.setAttribute("onclick", onclick);
	}
	
	/**
	 * The title is the first summary entry of the process transfer. Null gives "Error", and an
	 * empty string gives the initiator's name, a fixed word and the process name with "流程"
	 * removed.
	 */
	private String getTitleOfActivity(ActivityInstance activity){
		ProcessInstance process = activity.getProcess();
		TransferInstance ti = process.getTransfer();
		if (ti == null){return "";}// 没有表单时返回空标题
		String result = ti.getSummery()[0];

		if(result == null){
			result = "Error";
		}else if (result.equals("")){
			ActivityInstance firstAct = process.getFirstActivity();
			String initiator = (String)firstAct.getPerson().getAttributes().get("name");
			String processname = activity.getProcess().getDefine().getName();// 获得流程名
			if(processname.indexOf("流程")!=-1){
				 processname = processname.replaceAll("流程","");// 把流程去掉
			}
			result = initiator + "进行" + processname;
		}
		return result;
	}
	
	public void init(HttpServletRequest request) throws Exception {
		loginUser = (User)request.getSession().getAttribute("loginUser");
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String names = component.getElement().getAttribute("processes");
		String activitydef = component.getElement().getAttribute("activitydef");
		// DOM getAttribute returns "" for an absent attribute, so no processes attribute loads all
		// of the user's work items; given processes, an empty activitydef picks the two-argument
		// lookup and a non-empty one the three-argument lookup.
		if(names == null || names.equals("")){
			workItems = (ActivityManager.getWorkitemOfUser(loginUser)).toArray();
		}else{
			if(!names.equals("") && activitydef.equals("")){
				workItems = (ActivityManager.getWorkitem(loginUser, names)).toArray();
			}else if (!names.equals("") && !activitydef.equals("")){
				workItems = (ActivityManager.getWorkitem(loginUser, names,activitydef)).toArray();
			}
		}
		
		// Filtering runs only when a non-empty condition table was set.
		if(conditions != null && conditions.size()>0){
			filterWorkItems();
		}

		// Sorting after filtering orders only the rows kept, and showRowCount then writes the
		// filtered count.
		Arrays.sort(workItems,new WorkItemComparator(reverse));
		showRowCount();
	}

	
	/**
	 * Keeps only the items whose computed title contains the "title" condition, preserving their
	 * order.
	 */
	private void filterWorkItems() {
		String cond = (String)conditions.get("title");
		LinkedList temp = new LinkedList();
		for(int i = 0; i< workItems.length;i++){
			Object[] objs = (Object[])workItems[i];
			ActivityInstance ai = (ActivityInstance)objs[0];
			if(isCanShow(cond,ai)){
				temp.add(objs);
			}
		}
		workItems = temp.toArray();
	}

	private boolean isCanShow(String condition,ActivityInstance ai){
		// Matches against the title alone, not against the sender, time or line parts that column
		// 1 adds.
		String title = getTitleOfActivity(ai);		
		if(title.indexOf(condition) != -1){
				return true;
		}else{
			return false;
		}
	}
	
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}
	
	public void updatePageElement(HTMLBasicComponent c) throws Exception {		
	}
	/**
	 * Compares the sendtime strings; with fixed-width digits, string order is time order. A
	 * missing time counts as "", which sorts first ascending and last when reversed.
	 */
	class WorkItemComparator implements Comparator{
		private boolean reverse;
		public WorkItemComparator(boolean reverse){
			this.reverse = reverse;
		}
		public int compare(Object o1,Object o2) {
			Object objs1[] = (Object[]) o1;
			Object objs2[] = (Object[]) o2;
			ActivityInstance a1 = (ActivityInstance) objs1[0];
			ActivityInstance a2 = (ActivityInstance) objs2[0];
			String t1 = (String) a1.getAttributes().get("sendtime");
			String t2 = (String) a2.getAttributes().get("sendtime");
			if (t1 == null) t1 = "";
			if (t2 == null) t2 = "";
			if(!reverse){
				return t1.compareTo(t2);
			}else{
				return t2.compareTo(t1);
			}
		}
	}
	private String getIco(String name) throws Exception{
		
		// Single quotes in the name are doubled so that it stays inside the SQL string literal.
		// The result includes a header row, so a length above 1 means at least one data row.
		String pic[][] = DBTools.executeQueryWithTableHead("select pic from t_paramvalue where NAME = '"+name.replace("'", "''")+"'");
		if(pic.length > 1){
			Hashtable ht = DBTools.getAttributes(pic,1);
			return (String)ht.get("pic");
		}else {
			return "";
		}
	}
	/**
	 * Writes the item count into the first count element under the component, if there is one.
	 */
	public void showRowCount(){
		Document doc = component.getPage().getDocument();
		String count = Integer.toString(workItems.length);
		NodeList nl = component.getElement().getElementsByTagName("count");
		if(nl.getLength()>0){
			Element e = (Element)nl.item(0);
			ExtendElement.replaceElementContext(e,doc.createTextNode(count));
		}
	}
}
