/*
 * Loads every seal in aip_seal as an id and name pair when service runs, then renders them as a
 * two-column table: column 0 is a checkbox whose input element gets the seal id as its id
 * attribute, column 1 is the seal name as text. service must run before the table is drawn,
 * because datas starts empty and getRowCount reads its size. The condition, init, component and
 * page-update hooks do nothing.
 */
package com.syratra.docdispose;

import com.syratra.ExtendElement;
import com.syratra.dbtools.BSConnection;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLDBTableModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SealTableModel extends HTMLDBTableModel{

	private LinkedList datas=new LinkedList();

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int index) {
		// Only index 1 gets the name header; every other index, including 0, gets the other label.
		if(index==1)
			return "印章名称";
		return "选择";
	}

	@Override
	public int getRowCount() {
		return this.datas.size();
	}

	@Override
	public String getType(int col) {
		if(col==0)
			return "checkbox";
		return "td";
	}

	@Override
	public void setCondition(String condition) {

	}

	@Override
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try{
			// An out-of-range row or a missing input makes the code throw; the catch below prints
			// it and leaves the cell as it was.
			Hashtable ht=(Hashtable)this.datas.get(row);
			if(col==0){
				String id=(String)ht.get("id");
				Element e=(Element)td.getElementsByTagName("input").item(0);
				e.setAttribute("id", id);
			}else if(col==1){
				String name=(String)ht.get("name");
				// name is null only when the key is absent, and then the cell shows empty text.
				if(name==null)
					name="";
				else
					name=new String(name);
				ExtendElement.replaceElementContext(td, doc.createTextNode(name));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void setCondition(Hashtable condition) {

	}

	@Override
	public void init(HttpServletRequest request) throws Exception {

	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Replaces the whole list on each call, so rows reflect the table as of the last service
		// call.
		this.datas=this.getAllSealInfor();
	}

	private LinkedList getAllSealInfor() throws Exception {
		Connection conn=this.getConnection();
		Statement state=null;
		try{
			state=conn.createStatement();
			String sql="select  CSEALID,CSEALNAME from aip_seal ";
			ResultSet rs=state.executeQuery(sql);
			return this.getQueryResultFromResultSet(rs);
		}finally{
			try{
				if(state!=null)
					state.close();
			}finally{
				conn.close();
			}
		}
	}

	private LinkedList getQueryResultFromResultSet(ResultSet resultSet) throws Exception {
		LinkedList result=new LinkedList();
		// Each row becomes one Hashtable under the keys id and name, the keys modifyCellValue
		// reads; with no ORDER BY the row order is whatever the database returns.
		while(resultSet.next()){
			String csealid=resultSet.getString("CSEALID");
			String csealname=resultSet.getString("CSEALNAME");
			Hashtable ht=new Hashtable();
			ht.put("id", csealid);
			ht.put("name", csealname);
			result.add(ht);
		}
		return result;
	}

	private Connection getConnection() {
		BSConnection conn=new BSConnection();
		return conn.getConnection();
	}

	@Override
	public void setComponent(HTMLBasicComponent component) {

	}

	@Override
	public void updatePageElement(HTMLBasicComponent c) throws Exception {

	}

}
