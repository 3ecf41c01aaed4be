/*
 * Keeps one database row of a form as an attribute table and writes it back to the form's table.
 * init finds the table from the named template and marks the page as opening. service loads a row
 * by id or remembers a parent ID. updateAttributes then inserts or updates the row, logging the
 * change when the page holds a log element.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;
import com.syratra.log.LogHelper;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HTMLDBFormModel implements HTMLFormModel{
	
	protected String tableName=null;
	protected HTMLBasicComponent component=null;
	protected Hashtable attributes=new Hashtable();
	protected String parentID=null;
	protected User loginUser=null;
	//打开页面的请求，init之后第一次更新
	private boolean opening=false;
	
	/**
	 * 构造函数
	 */
	public HTMLDBFormModel(){
		try{
			attributes=new Hashtable();
			// Each new model gets a fresh sequence number as its id, so a later insert has a key;
			// if this fails the error is only printed and no id is set.
			String ID=Integer.toString(SequenceFind.getID());
			attributes.put("id",ID);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void init(HttpServletRequest request) throws Exception{
		
		loginUser=(User)request.getSession().getAttribute("loginUser");
		if(request.getParameter("templatename")!=null&&request.getParameter("templatename").equals("")==false){
			String name=request.getParameter("templatename");
			TemplateManager manager=(TemplateManager)ManagerGroup.getManagerGroup().getManager("template");
			Template t=manager.getTemplateByName(name);
			// The table name is the name attribute of the template's first form element; without a
			// templatename parameter tableName keeps its current value.
			Element element=(Element)t.getDocument().getElementsByTagName("form").item(0);
			tableName=element.getAttribute("name");
		}
		opening=true;
	}
	/**
	 * 更新属性，请在需要提交到数据库同步的时候调用此函数
	 * @param ht 属性表
	 */
	public void updateAttributes(Hashtable ht) throws Exception{
		//表单带action=confirm隐藏域时，打开页面不保存，提交时才保存
		Iterator iter=ExtendElement.findElements(component.getElement(),"name","action").iterator();
		// The opening flag is consumed by the first update, so only the update right after init is
		// skipped for a confirm form.
		boolean open=opening;
		opening=false;
		if(open&&iter.hasNext()&&"confirm".equals(((Element)iter.next()).getAttribute("value")))
			return;
		if(parentID!=null){
			attributes.put("processid",parentID);
			attributes.putAll(ht);
			try{
				String[][] result=DBTools.executeQueryWithTableHead("select * from "+tableName+" where id="+(String)attributes.get("id"));
				// A result of one row holds only the header, so the row is new and is inserted,
				// while two rows mean it exists; a failing query also leads to an insert.
				if(result.length==1)
					insertToDB();
				if(result.length==2)
					updateToDB();
			}catch(Exception e){
				insertToDB();
			}
			parentID=null;
		}
		attributes.putAll(ht);
		// This update runs on every call that gets past the confirm check, including right after
		// an insert.
		updateToDB();
	}
	/**
	 * 插入到数据库
	 * @throws Exception 插入出错
	 */
	private void insertToDB() throws Exception{
		DBTools.insert(tableName,attributes);
		if(isLog())
			LogHelper.logEntity("insert",loginUser,component,attributes);
	}
	/**
	 * 更新到数据库
	 * @throws Exception 更新出错
	 */
	private void updateToDB() throws Exception{
		DBTools.update(tableName,(String)attributes.get("id"),attributes);
		if(isLog())
			LogHelper.logEntity("update",loginUser,component,attributes);
	}
	/**
	 * 取得属性
	 */
	public Hashtable getAttributes() throws Exception{
		return attributes;
	}
	
	/**
	 * 取得某列的集合初始化
	 * @param name 列名
	 * @return 集合初始化
	 */
	public Iterator getOptions(String name) throws Exception{
		
		return null;
	}
	
	/**
	 * 服务函数
	 */
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		if(request.getParameter("id")!=null){
			//根据请求中的id查询
			String id=Long.toString(Long.parseLong(request.getParameter("id").trim()));
			String[][] result=DBTools.executeQueryWithTableHead("select * from "+tableName+" where id="+id);
			if(result==null||result.length<2)
				throw new RuntimeException("从表"+tableName+"中找不到id="+request.getParameter("id")+"的对象");
			// The attribute table is replaced by the loaded row rather than merged, so the
			// generated id is kept only if the row carries one.
			attributes=DBTools.getAttributes(result,1);
		}
		else if(request.getParameter("parentid")!=null){
			// An earlier parent ID is kept until updateAttributes clears it.
			if(parentID==null)
				this.parentID=request.getParameter("parentid");
		}
	}
	/**
	 * 设置组件
	 */
	public void setComponent(HTMLBasicComponent component){
		this.component=component;
	}
	/**
	 * 更新页面元素
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception{
		
	}
	private boolean isLog(){
		NodeList list=component.getPage().getElement().getElementsByTagName("log");
		if(list.getLength()>0)
			return true;
		return false;
	}
}
