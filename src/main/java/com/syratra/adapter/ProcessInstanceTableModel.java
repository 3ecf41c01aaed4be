/*
 * Fills a five-column table of process instances: initiator, start time, title, state and a
 * monitoring link. init loads the instances of the definition named by the request's parentid
 * parameter. modifyCellValue then takes each cell's text from the row's instance and its first
 * activity. Without that parameter the list stays empty and the table has no rows.
 */
package com.syratra.adapter;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessInstanceTableModel implements HTMLTableModel {
	private Collection processes=new LinkedList();

	public ProcessInstanceTableModel() {
		super();
	}

	public int getColumnCount() {
		
		return 5;
	}

	public String getColumnName(int col) {
		// The headers read initiator, start time, title, status and monitor; col must be 0 to 4,
		// or the array index throws.
		String[] names = { "发起人","发起时间","标题","状态","监控" };
		return names[col];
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
		// Column 4 is typed observer and holds the link filled in by modifyCellValue; the other
		// columns are plain td cells.
		if(col==4){
			return "observer";
		}
		return "td";
	}

	public void setCondition(String condition) {

	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		ProcessInstance p=(ProcessInstance)((LinkedList)processes).get(row);
		// The first activity supplies the initiator, the time and the link id. When it is null,
		// columns 0, 1 and 4 keep the template's cell content.
		ActivityInstance actIns=p.getFirstActivity();
		if(col==0){
			String name;
			if(actIns!=null){
				name=(String)actIns.getPerson().getAttributes().get("name");
				if(name==null||name.equals("")){
					name="??";
				}
				ExtendElement.replaceElementContext(td,doc.createTextNode(name));
			}				
		}else if(col==1){
			if(actIns!=null){
				// finishtime 形如 yyyyMMddHHmm...
				String time=(String)actIns.getAttributes().get("finishtime");
				if(time==null||time.equals("")){
					time="??";
				}else{
					// The value needs at least twelve characters: yyyyMMddHHmm becomes yyyy-MM-dd
					// HH:mm, and anything past the twelfth character is dropped.
					time=time.substring(0,4)+"-"+time.substring(4,6)+"-"+time.substring(6,8)+" "+time.substring(8,10)+":"+time.substring(10,12);
				}
				ExtendElement.replaceElementContext(td,doc.createTextNode(time));
			}
			
		}else if(col==2){
			if(p!=null){
				// The title is the first entry of the transfer's summary array.
				String title=p.getTransfer().getSummery()[0];			
				ExtendElement.replaceElementContext(td,doc.createTextNode(title));
			}
		}else if(col==3){
			if(p!=null){
				String state=p.getState();
				ExtendElement.replaceElementContext(td,doc.createTextNode(state));
			}
		}else if(col==4){
			if(actIns!=null){
				String firstID=actIns.getId();
				Element e=(Element)ExtendElement.findElements(td, "type", "link").get(0);
				String onclick=e.getAttribute("onclick");
				// Puts the first activity's id right after "activityid=" in the link's onclick.
				onclick=onclick.replaceAll("activityid=", "activityid="+firstID);
				e.setAttribute("onclick", onclick);
			}
		}
		
	}

	public void init(HttpServletRequest request) throws Exception {
		String processDefName=request.getParameter("parentid");
		if(processDefName!=null){
			// This replaces the row list rather than appending to it.
			this.processes=ProcessInstanceManager.getEffectProcessByName(processDefName);
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

	}

	public void setComponent(HTMLBasicComponent component) {

	}

	public void updatePageElement(HTMLBasicComponent component) throws Exception {
		
	}

}
