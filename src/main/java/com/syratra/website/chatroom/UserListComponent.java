/*
 * Renders the chat room's user panel: the current user's name and one link for each user in the
 * room. init marks a first-time user as entered, gives them a default chat name and black color,
 * and posts a system arrival message. It then seeds this session's two read positions and collects
 * every user whose "enterChatRoom" attribute is "true". updateElement fills the template by
 * cloning the "userlink" element once per user, then drops the original. doc, oneselfName and
 * userList are filled in init, so init must come before updateElement.
 */
package com.syratra.website.chatroom;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserListComponent extends HTMLBasicComponent {

	private Collection userList=new LinkedList();
	private String oneselfName;
	
	private Document doc;

	public UserListComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		this.doc=this.getPage().getDocument();
		
		User user=(User)request.getSession().getAttribute("loginUser");
		oneselfName=(String)user.getAttributes().get("name");
		//当用户是第一次登陆时, 自动添加到聊天用户中
		if (user.getAttributes().get("enterChatRoom")==null
				|| !user.getAttributes().get("enterChatRoom").equals("true")) {
			user.getAttributes().put("enterChatRoom", "true");
			//User默认的聊天名称和名字一样
			user.getAttributes().put("chatName",oneselfName);
			//color:#000000 黑色
            user.getAttributes().put("color","color:#000000");
			//返回用户进入聊天室的信息 设置进入聊天室的标志
            Message m=new Message(user.getAttributes().get("name")+" is logining.............");
            ChatRoomManage manager=(ChatRoomManage)ManagerGroup.getManagerGroup().getManager("chatroom");
            manager.add(m);
		}
		//设置用户可见聊天室信息的起点, 用户的每个会话一次
		if (request.getSession().getAttribute("chatPublicMessageTop")==null) {
            int chatMessageTop=((ChatRoomManage)ManagerGroup.getManagerGroup().getManager("chatroom")).getTop();
            request.getSession().setAttribute("chatPublicMessageTop",String.valueOf(chatMessageTop));
            request.getSession().setAttribute("chatPrivateMessageTop",String.valueOf(chatMessageTop));
		}
		//找到当前聊天室的用户
		this.userList.clear();
		//找到所有的用户, 找出哪些用户是在聊天室中的.
		LinkedList alluser=EntityManager.getInstance().getObjects("com.syratra.user.User");
		for (int i=0;i<alluser.size();i++) {
			user=(User)alluser.get(i);
			if (user.getAttributes().get("enterChatRoom")!=null 
					&& user.getAttributes().get("enterChatRoom").equals("true"))
                this.userList.add(user);
		}
	}
	
	protected void updateElement() throws Exception {
		Element e=(Element)ExtendElement.findElements(element,"type","oneself").get(0);
		ExtendElement.replaceElementContext(e,this.doc.createTextNode(this.oneselfName));
		e=(Element)ExtendElement.findElements(element,"type","alluser").get(0);
		Element linkElement=(Element)ExtendElement.findElements(e,"type","userlink").get(0);
		Iterator iterator=this.userList.iterator();
		//设置转向送交信息页面的参数
		while (iterator.hasNext()) {
			User user=(User)iterator.next();
			String userName=(String)user.getAttributes().get("chatName");
			// A deep clone keeps the template link's attributes and children, and the name text is
			// appended after them.
			Element temp=(Element)linkElement.cloneNode(true);
			temp.appendChild(doc.createTextNode(userName));
			temp.setAttribute("username",userName);
			temp.setAttribute("userid",user.getID());
			e.appendChild(temp);
			e.appendChild(this.doc.createElement("br"));
		}
		// Only the per-user copies remain, and with no users in the room the "alluser" element
		// ends up with no link.
		e.removeChild(linkElement);
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		super.service(request,response);
	}
}
