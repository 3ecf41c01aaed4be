/*
 * A chat message entity that also serves as a form model. service records the "parentid"
 * parameter, and a later updateAttributes call builds a new Message from the form values and adds
 * it to the "chatroom" manager. The no-argument constructor makes a "chat" message and the
 * one-argument one a "system" message with that text. setType is private, so only these
 * constructors and updateAttributes set the type. insert, update and delete do nothing and getID
 * returns null, so a message lives only in the manager's buffer.
 */
package com.syratra.website.chatroom;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Message extends AdvancedSimpleEntity {

	private static final long serialVersionUID = 1008936336024637236L;
	private User fromUser=null,toUser=null;
	private String content=null;
	private Hashtable attributes=new Hashtable();
	private String parentid=null;
	
	private String Type;//此处定义系统信息类型
	
	public Message() {
		this.setType("chat");
	}
	
	public Message(String Content) {
		this.content=Content;
		this.setType("system");
	}
	
	public void init(HttpServletRequest request) throws Exception{
		User user=(User)request.getSession().getAttribute("loginUser");
		//事实上, 重新set 了该对象的同名属性.
		this.setFromUser(user);
	}
	
	public void createRelation() {
	}
	
	public void insert() throws Exception {
	}
	
	public void update() throws Exception {
	}
	
	public void delete() throws Exception {
	}
	
	public String getID() {
		return null;
	}
	
	public void updateAttributes(Hashtable ht) throws Exception {
		attributes.putAll(ht);
		// A non-null parentid marks a pending post. Clearing it at the end means a repeat call
		// without a new service only merges attributes.
		if (parentid!=null) {
			//加入聊天管理器
			ChatRoomManage manager=(ChatRoomManage)ManagerGroup.getManagerGroup().getManager("chatroom");
			Message m=new Message();
			m.setFromUser(this.getFromUser());
			// Text comes from the "content" field, and the recipient is the entity whose id is in
			// "useridsayto".
			m.content=(String)ht.get("content");
			String sayTo=(String)ht.get("useridsayto");
			User u=(User)EntityManager.getInstance().getObject(sayTo);
			m.setToUser(u);
			// Only the exact string "true" makes the message private; otherwise it stays "chat".
			if (ht.get("private")!=null && ht.get("private").equals("true"))
				m.setType("private");
			manager.add(m);
			// The sender's chosen color is stored on the user, and "content" is dropped from this
			// form object so it is not carried into the next post.
			this.getFromUser().getAttributes().put("color",(String)ht.get("color"));
			attributes.remove("content");	
			parentid=null;
		}
	}
	
	public Hashtable getAttributes() {
		return attributes;
	}
	
	public Iterator getOptions(String name) throws Exception {
		return null;
	}
	public void setComponent(HTMLBasicComponent component) {
	}
	
	public void updatePageElement(HTMLBasicComponent component) {
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) {
		this.parentid=request.getParameter("parentid");
	}
	public void setFromUser(User u) {
		this.fromUser=u;
	}
	
	public void setToUser(User u) {
	    this.toUser=u;
	}
	
	public User getFromUser() {
		return fromUser;
	}
	
	public User getToUser() {
			return toUser;
	}
	public String getContent() {
		return content;
	}

	
	
	public String getType() {
		return Type;
	}

	private void setType(String type) {
		Type = type;
	}
	
}
