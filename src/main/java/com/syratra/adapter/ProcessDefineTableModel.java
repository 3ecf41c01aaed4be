/*
 * Builds a one-column table of process definitions, where each row is a link labelled with the
 * definition name. init fills the row list from the process-definition manager. If the bound
 * element has an oaprocessdef attribute, it adds only the definitions named in the logged-in
 * user's rights; otherwise it adds all of them. modifyCellValue then reads that list by row index,
 * so setComponent must run before init, which reads the component's element.
 */
package com.syratra.adapter;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.user.User;
import com.syratra.workflow.perform.ProcessDef;
import com.syratra.workflow.perform.ProcessDefManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 流程定义列表，每行显示一个流程名称链接
 */
public class ProcessDefineTableModel implements HTMLTableModel {
	/**
	 * Rows are kept in the order init added them; modifyCellValue casts this to LinkedList to
	 * fetch a row by index.
	 */
	private Collection processes=new LinkedList();
	/**关联的页面组件*/
	protected HTMLBasicComponent component=null;

	public ProcessDefineTableModel() {
		super();
	}

	public int getColumnCount() {		
		return 1;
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
	public int getRowCount() {
		return processes.size();
	}

	public String getType(int col) {
		return "link";
	}

	public void setCondition(String condition) {
		
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		ProcessDef p=(ProcessDef)((LinkedList)processes).get(row);
		if(col==0){
			String processName=p.getName();
			// Takes the first element in the cell whose type attribute is link, and get(0) throws
			// if the template has none. The definition name is written right after "parentid=" in
			// its onclick, which is the same parameter name that ProcessInstanceTableModel.init
			// reads.
			Element e=(Element)ExtendElement.findElements(td, "type", "link").get(0);
			String onclick=e.getAttribute("onclick");
			onclick=onclick.replaceAll("parentid=", "parentid="+processName);
			e.setAttribute("onclick", onclick);
			ExtendElement.replaceElementContext(td,doc.createTextNode(processName));
		}
	}

	public void init(HttpServletRequest request) throws Exception {
		ProcessDefManager procDefManager = (ProcessDefManager)ManagerGroup
				.getManagerGroup().getManager("processdef");
		if (component.getElement().hasAttribute("oaprocessdef")) {
			// 只显示当前用户有权限的流程定义
			User user = (User) request.getSession().getAttribute("loginUser");
			// Each right item names a definition through its name attribute; the manager returns
			// null for a name it does not know, and that item is skipped.
			Collection nodes = LicensePolicyTool.getRights(user, "processdef");
			Iterator iter = nodes.iterator();
			while (iter.hasNext()) {
				BasicResource item = (BasicResource) iter.next();

				ProcessDef def = procDefManager
						.getProcessDef((String) item.getAttributes().get("name"));
				if (def != null) {
					processes.add(def);
				}
			}
		} else {
			// Null entries from the iterator are skipped, so every row has a definition.
			Iterator iter=procDefManager.getProcessesIterator();
			while(iter.hasNext()){
				Object o=iter.next();
				if(o!=null){
					this.processes.add((ProcessDef)o);
				}
			}
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component=component;
	}

	public void updatePageElement(HTMLBasicComponent component) throws Exception {
		
	}

}
