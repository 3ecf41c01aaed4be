/*
 * Table model listing the documents of the workflow process that owns the activity given by the
 * request's activityID. init rewrites the "gongwen" element's onclick to carry the process ID.
 * service loads the process's "document" entities from t_documents into the inherited datas list.
 * modifyCellValue fills the ID and title cells and points each row's link at docedit.jsp when the
 * activity is the process's first one, otherwise at postil.jsp. init must run before service and
 * modifyCellValue, because both read activityID.
 */
package com.syratra.baseadapter;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentTableModel extends HTMLBasicTableModel {

	/**
	 * Null when the request lacks the parameter; every check therefore tests for both null and
	 * empty.
	 */
	private String activityID = "";//活动编号
	
	
	public int getColumnCount() {
		// Three columns, matching the names array and getType.
		return 3;
	}

	public String getColumnName(int index) {
		String[] names = new String[]{"记录号","文档标题"," "};//列名数组
		return names[index];
	}

	public Object getDatas() {
		
		return datas;
	}

	public int getRowCount() {
		return datas.size();
	}

	@Override
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		
		activityID = request.getParameter("activityID");
		if(activityID!=null&&!activityID.equals("")){
			setCreateDocumentParentid(activityID);
		}
	}

	/**
	 * 给起草文件页面设置显示的参数
	 */
	private void setCreateDocumentParentid(String id)throws Exception{
		// Only the first element named "gongwen" is changed; an onclick without the
		// "parentid=#id#" placeholder stays as it was.
		LinkedList list = ExtendElement.findElements(this.component.getPage().getElement(),"name","gongwen");
		if(list.size()>0){
			Element e = (Element)list.get(0);
			String onclick = e.getAttribute("onclick");
						
			onclick = onclick.replaceAll("parentid=#id#", "parentid="+this.getActivityInstance().getProcess().getId());
			e.setAttribute("onclick", onclick);
		}
	}
	
	/**
	 * 判断是否是流程的第一个活动
	 */
	private boolean isFirstActivity()throws Exception{
		if(activityID==null||activityID.equals("")){
			return false;
		}else{
			ActivityInstance act = this.getActivityInstance();
			ActivityInstance firstAct = getFirstActivityForActity(act);
			String actID = act.getId();
			String firstActID = firstAct.getId();
			// The activity counts as first when its ID equals that of its process's first
			// activity.
			if(actID.equals(firstActID)){
				return true;
			}else{
				return false;
			}
			
		}
	}
	
	/**
	 * 获取实例的第一个活动
	 */
	private ActivityInstance getFirstActivityForActity(ActivityInstance ai){
		return ai.getProcess().getFirstActivity();
	}
	
	/**
	 * 获取活动对象
	 */
	private ActivityInstance getActivityInstance()throws Exception{
		return ActivityManager.getActivity(activityID);
	}
	
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// Without an activityID, datas keeps whatever super.init loaded.
		if(activityID==null||activityID.equals("")){
		}else{
			// The old list is emptied before the reference is replaced by the newly queried list.
			datas.clear();
			datas = getDocumentsResource();
		}
		
	}

	private LinkedList getDocumentsResource()throws Exception{
		LinkedList result = new LinkedList();//返回的文档资源
		Hashtable ht = new Hashtable();
		ht.put("entitytype", "document");
		// Matches on entity type, parent process ID and table name; EntityManager builds the
		// objects from the given class name.
		ht.put("parentid", this.getActivityInstance().getProcess().getId());
		ht.put("tablename", "t_documents");
		result = EntityManager.getInstance().getObjects("com.syratra.docdispose.DocumentEntity", ht);
		return result;
	}
	
	public void setCondition(String condition) {
	}

	public Hashtable getCondition() {
		return this.condition;
	}

	public String getType(int col) {
		if(col==0)
			return "td";
		if(col==1)
			return "td";
		return "modify";
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try{
			// Skips all work when there are no rows; each row must be a SimpleEntity.
			if(datas.size()>0){
				SimpleEntity se = (SimpleEntity)datas.get(row);
				if(col==0){
					this.replaceForAttName(td,doc,se,"id");
				}else if(col==1){
					this.replaceForAttName(td,doc,se,"title");	
				}else if(col==3){
					ExtendElement.replaceElementContext(td,doc.createTextNode(""));
				}else if(col==2){
					String id = (String)se.getAttributes().get("id");
					LinkedList list = ExtendElement.findElements(td,"type","link");

					if(list.size()>0){
						Element modify = (Element) list.get(0);
						String onclick = modify.getAttribute("onclick");
						// The activity lookup repeats for every row. For document ID 42, the first
						// activity gets "docedit.jsp?id=42&sub=update", and later activities get
						// "postil.jsp?id=42&sub=update". The template's original onclick is
						// discarded either way.
						if(isFirstActivity()){
							onclick = "window.open('docedit.jsp?id=#nodeid#&sub=update','_blank','status=no,toolbar=no,menubar=no,location=no,top=0,left=0,width=1015,height=768')";
							onclick = onclick.replaceAll("id=#nodeid#","id="+id);
							modify.setAttribute("onclick", onclick);
						}else{
							onclick = "window.open('postil.jsp?id=#nodeid#&sub=update')";
							onclick = onclick.replaceAll("id=#nodeid#","id="+id);
							modify.setAttribute("onclick", onclick);
						}
					}						
				}
			}
		}catch (Exception ex){
			// On any failure the cell keeps its template content.
			ex.printStackTrace();
		}
	}

	/**
	 * 将td元素的内容用实体属性值的Text节点代替
	 * 
	 * @param td	需要被代替的td元素
	 * @param doc	td元素所属的document
	 * @param se	提供属性值的实体
	 * @param attName	属性名
	 */
	private void replaceForAttName(Element td, Document doc,SimpleEntity se,String attName) {
		// A missing attribute renders as empty text.
		String text = (String) se.getAttributes().get(attName);
		if (text == null)
			text = "";

		ExtendElement.replaceElementContext(td,doc.createTextNode(text));
	}
	
	public void setComponent(HTMLBasicComponent c) {
		this.component = c;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {

	}

}
