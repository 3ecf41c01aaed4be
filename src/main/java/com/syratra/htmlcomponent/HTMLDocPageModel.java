/*
 * Loads the record whose id is in the request from the table named by the component's tablename
 * attribute, and writes its fields into page elements. service must run before setContext, since
 * getFieldContent reads datas row 0 as the header and row 1 as the record.
 */
package com.syratra.htmlcomponent;

import com.syratra.dbtools.DBTools;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLDocPageModel implements HTMLBasicModel{

	/**
	 * 所属的父Component
	 */
	protected HTMLBasicComponent component=null;
	
	String[][] datas = null;
	
	String tableName = null;
	
	/**
	 * 取得此模型需要的原始数据
	 */
	public void init(HttpServletRequest requset) throws Exception{}
	
	public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
		tableName = component.element.getAttribute("tablename");
		String id = request.getParameter("id");
		//取出该id对应的datas值 
		datas = DBTools.executeQueryWithTableHead("select * from " + tableName + " where id="
				+ (id == null ? "null" : "'" + id.replace("'", "''") + "'"));
	}
	
	/**
	 * 设置所属的父Component
	 */
	public void setComponent(HTMLBasicComponent c){
		component = c;
	}

	public void updatePageElement(HTMLBasicComponent c)throws Exception{}
	
	
	public String getFieldContent(String field)throws Exception{
		String fieldContent = "";
		int index = DBTools.indexOf(datas[0],field);
		// A value is returned only when the result holds exactly one record; a missing field or
		// zero or several records give "".
		if(index!=-1 && datas.length==2){
			fieldContent = datas[1][index];
		}
		return fieldContent;
	}
	
	public void setContext(Element e,Document doc)throws Exception{
		String temp = "";
		String fieldContent = this.getFieldContent(e.getAttribute("fieldtype"));
		String unite = e.getAttribute("unite");
		// With unite="2" and fieldtype="memo", the text is memo + memo_0 + memo_1, for values
		// stored in parts.
		if(unite!=null&&(!unite.equals(""))){
			String uniteStr = fieldContent;
			String unitetemp = "";
			int uniteNumber = Integer.parseInt(unite);
			for(int i=0;i<uniteNumber;i++){
				unitetemp = this.getFieldContent(e.getAttribute("fieldtype") + "_" + i);
				if(unitetemp != null) uniteStr = uniteStr + unitetemp;
		}
		 fieldContent = uniteStr;
	  }
	  StringTokenizer stk = new StringTokenizer(fieldContent,"\n");
	  // A value with line breaks becomes text nodes each followed by br, and empty lines are
	  // skipped by the tokenizer; an empty value (0 tokens) appends nothing.
	  if(stk.countTokens()!=1){
	   while(stk.hasMoreTokens()){
	    temp = stk.nextToken();
	    e.appendChild(doc.createTextNode(temp));
		e.appendChild(doc.createElement("br"));
	   }
	  }else{
	   e.appendChild(doc.createTextNode(fieldContent));
	  }
	}
	
}
