/*
 * Three-column table model for calendar records: a name, a delete link and a modify link. Each row
 * is a record id kept in forms. For each cell, modifyCellValue looks the record up by id and
 * either writes its name or rewrites the onclick script of the cell's link. service takes the
 * logged-in user's name from the session, and modifyCellValue later splices it into the modify
 * link. Two flags, orderby and issort, decide whether each cell call first runs sort or
 * reverseSort.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.user.User;
import com.syratra.workflow.support.sortInterface;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 日历表格模型
 */
public class CalendarTableModel implements HTMLTableModel,sortInterface {

    /**
     * When issort is set, true makes modifyCellValue call sort and false makes it call
     * reverseSort. setOrderBy flips it.
     */
    protected boolean orderby = false;
    /**
     * Set to true only by setsort; nothing in this class resets it.
     */
    private boolean issort = false;
    protected String sortname = "";

    protected String userName = "";
    private String date = new String();

    
    public void init(HttpServletRequest request) throws Exception{
    	
    }
    
	// 存放各行记录的ID
	private LinkedList forms = new LinkedList();
	
	// 所在的Component，便于在modifyCellValue中操作ID、重新设置Actions
	private HTMLBasicComponent component=null;
	
	public int getColumnCount() {
		return 3;
	}

	/**
	 * Columns 1 and 2 hold links and have blank headings. Any other index returns the literal text
	 * "null".
	 */
	public String getColumnName(int i){
		if (i == 0)
			return "名称";
		else if (i == 1)
			return "";
		else if (i == 2)
			return "";
		return "null";
	}
	
	public String getColumnEname(int i) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	/**
	 * Row indices given to modifyCellValue index into forms, so they must stay below this count.
	 */
	public int getRowCount(){
		return forms.size();
	}
	
	public void setCondition(String condition) {
	}

		public void service(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// If the session has no loginUser, userName keeps its earlier value, which starts out
			// empty.
			User user = (User) request.getSession().getAttribute("loginUser");
			if (user != null) {
				userName = (String) user.getAttributes().get("name");
			}
			if (date == null)
				date = request.getParameter("point");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void modifyCellValue(Element td,Document doc,int row,int col) {
		try{
			// When sorting is enabled, this runs on every cell call, not once per table.
			if(getsort() && getOrderBy()){
				sort(getsortname());
			} else if(getsort() && !getOrderBy()){
				reverseSort(getsortname());
			} 
		
			// The id is concatenated unquoted. The query result includes a head row, and
			// getAttributes reads row 1 of it.
			String[][] result = DBTools.executeQueryWithTableHead("select * from calendar where id =  " + (String)forms.get(row));
		 	Hashtable ht = DBTools.getAttributes(result, 1);
		 	if(col == 0){
		 		Node context = doc.createTextNode((String)ht.get("name"));
		 		ExtendElement.replaceElementContext(td,context);
		 	}
		 	else if(col == 1){
		 		// Takes the first descendant with type="link"; get(0) throws if the cell template
		 		// has none.
		 		Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
		 		String str = e.getAttribute("onclick");
		        // replaceAll rewrites every match, in this order: with page P and id 7,
		        // "del.jsp?pagename=&id=" becomes "del.jsp?pagename=P&deleteid=7".
		        str = str.replaceAll("pagename=","pagename=" + component.getPage().getName());
		        str = str.replaceAll("id=","deleteid="+(String)forms.get(row));
		        e.setAttribute("onclick",str);
		 	}
		 	else if(col == 2){
		 		Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
		 		String str = e.getAttribute("onclick");
		        // Here the id parameter keeps its name, and only the first "username=" receives
		        // the user name.
		        str = str.replaceAll("id=","id="+(String)forms.get(row));
		        str = str.replaceFirst("username=","username="+ userName);
		        e.setAttribute("onclick",str);
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Indexed by column. Any col outside 0..2 throws ArrayIndexOutOfBoundsException, which matches
	 * getColumnCount of 3.
	 */
	public String getType(int col) {
		String[] types =
			{"td","delete","modify"};
		return types[col];
	}

	public void sort(String key) {

	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}
	

	public void setOrderBy() {
		orderby = !orderby;
	}
	
	public boolean getOrderBy() {
		return orderby;
	}
	
	public void reverseSort(String key) {
        // Sorts by key first, then rebuilds forms in reverse order from a temporary copy.
        sort(key);
        LinkedList v = new LinkedList();
        v.addAll(forms);
        forms.clear();
        for (int i =  v.size() - 1; i >= 0; i--)
        	forms.add(v.get(i));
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
