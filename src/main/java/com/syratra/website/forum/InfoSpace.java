/*
 * A forum board resource that holds child posts and sub-boards in memory and writes new posts to
 * t_forumpost. As a form model, init copies the table name and resource type from its component's
 * element and takes the parent id from "parentid". In updateAttributes, a non-null parent id means
 * creation: the board is registered with EntityManager, attached to its parent resource and
 * inserted. parentID is then cleared so later calls only update. setComponent must come before
 * init, because init reads the component's element.
 */
package com.syratra.website.forum;

import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InfoSpace extends BasicResource implements HTMLFormModel,Serializable {

	private static final long serialVersionUID = -3509058359255773090L;
	//帖子列表
	private LinkedList posts=new LinkedList();
	private LinkedList infoSpaces=new LinkedList();
	
	private String parentID=null;
	/**
	 * Being transient, the component is not serialized, and after deserialization it stays null
	 * until setComponent is called.
	 */
	private transient HTMLBasicComponent component=null;
	
	public InfoSpace(){
	}

	public InfoSpace(Hashtable ht) {
		super(ht);
	}
	
	public void insert(Post post) throws Exception {
		Hashtable ht=new Hashtable();
        //交换成为全局的UNIQUE ID
        ht.put("id",Integer.toString(SequenceFind.getID()));
        ht.put("parentid",this.getID());
        //新建的贴子的浏览次数为0
        ht.put("browsecount","0");
        post.getAttributes().putAll(ht);
		DBTools.insert("t_forumpost",post.getAttributes());
	}
	
	//父节点为本栏目
	public void add(Post post) {
		// The link is set in both directions, so the post also refers back to this board.
		this.posts.add(post);
		post.setInfoSpace(this);
	}
	
	//父节点为本栏目
	public void add(InfoSpace space) {
		this.infoSpaces.add(space);
		space.setParent(this);
	}

	//无用
	public Iterator getOptions(String name) throws Exception {
		return null;
	}
	
	public Hashtable getAttributes() {
		return attributes;
	}
	
	public LinkedList getinfoSpaces() {
		return this.infoSpaces;
	}

	//得到当前板块的父资源ID talbeName
	public void init(HttpServletRequest request) throws Exception{
		String tableName=this.component.getElement().getAttribute("tablename");
		this.attributes.put("tablename",tableName);
		this.attributes.put("resourcetype",this.component.getElement().getAttribute("resourcetype"));
		this.parentID=request.getParameter("parentid");
		// A missing "templatename" parameter is passed on as null.
		templateName=request.getParameter("templatename");
		setTemplateName(templateName);
	}
	
	//父节点为本栏目
	public void remove(InfoSpace infospace) {
		this.infoSpaces.remove(infospace);
	}
	//父节点为本栏目
	public void remove(Post post) {
		this.posts.remove(post);
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// A parentid read in init is kept, and the request is consulted only when none was set.
		if (parentID==null) 
    		this.parentID=request.getParameter("parentid");
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}
	
	public void updateAttributes(Hashtable ht) throws Exception {
		this.attributes.putAll(ht);
		if (parentID!=null) {
        //			添加资源到EntityManager
			EntityManager.getInstance().add(this);
			// The parent is looked up by id after this board is registered, and it receives this
			// board as a child.
			Resource res=(Resource)EntityManager.getInstance().getObject(parentID);
			res.addChild(this);
			insert();
			//用parentID为null来标识新增操作
			parentID=null;
		}
		// update runs in both cases, and for a new board it comes after insert.
		update();
	}
	
	public void setComponent(HTMLBasicComponent component) {
		this.component=component;
	}
	
	public String getTableName() {
		return (String)this.attributes.get("tablename");
	}
}
