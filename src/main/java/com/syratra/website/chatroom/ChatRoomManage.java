/*
 * Keeps chat messages in a fixed-size ring buffer and lets each session read only what was added
 * since its last read. add writes to the slot after top and wraps to 0. The readers walk from a
 * position saved in the session up to top and save where they stopped, with one position for
 * public messages and one for private ones. top and size are static, so all instances share one
 * write position and one capacity while each instance has its own list.
 */
package com.syratra.website.chatroom;

import com.syratra.Manager;
import com.syratra.PropertiesService;
import com.syratra.user.User;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class ChatRoomManage implements Manager {

	private static final long serialVersionUID = -8922013885785823125L;

	private ArrayList messages;

	/**
	 * top starts at -1 so that the first add writes slot 0.
	 */
	private static int top=-1, size;

	public ChatRoomManage() throws Exception{
		
		// Capacity comes from the "messagesize" key of the "chatroom" properties, and a
		// non-numeric value makes the constructor throw NumberFormatException.
		size=Integer.parseInt(PropertiesService.getProperty("chatroom","messagesize"));
		messages=new ArrayList(size);
		
		// The list is pre-filled so that add can call set on any index below size.
		for (int i=0; i<size; i++)
			messages.add("");
		
	}
	/**
	 * synchronized keeps the increment and the write together. With size 3, top goes 2 to 3, wraps
	 * to 0, and the oldest message is overwritten.
	 */
	public synchronized int add(Message m) {
		top++;
		if(top>=size)  top=0;
		messages.set(top,m);
		
		return top;
	}
	public LinkedList getPublicMessage(HttpServletRequest request) throws Exception {
		User user=(User)request.getSession().getAttribute("loginUser");
		LinkedList result=new LinkedList();
		int userTop,nowTop;
		Message m;
		try {
			nowTop=new Integer(getTop()).intValue();
			userTop=Integer.parseInt((String)request.getSession().getAttribute("chatPublicMessageTop"));
			// 读到写入位置为止;写入位置已回到开头时,先读到末尾再从0读
			while (userTop!=nowTop+1) {
				if (userTop>=size) { userTop=0; continue; }
				m=(Message)messages.get(userTop);
				//增加显示系统信息
				if (m.getType().equals("system"))
					result.add(m);
				else if (!m.getType().equals("private") && !user.equals(m.getToUser()) && !m.getFromUser().equals(user))
					result.add(m);
				userTop++;
			}
			// The position is saved only when the loop finishes. An exception is printed instead,
			// the old position is kept, and the same range is read again next time.
			request.getSession().setAttribute("chatPublicMessageTop",String.valueOf(userTop));
		} catch (Exception e) {e.printStackTrace();}
		return result;
	}

	public LinkedList getOneselfMessage(HttpServletRequest request) throws Exception {
		User user=(User)request.getSession().getAttribute("loginUser");
		LinkedList result=new LinkedList();
		int userTop,nowTop;
		Message m;
		try {
			nowTop=new Integer(getTop()).intValue();
			userTop=Integer.parseInt((String)request.getSession().getAttribute("chatPrivateMessageTop"));
			// 读到写入位置为止;写入位置已回到开头时,先读到末尾再从0读
			while (userTop!=nowTop+1) {
				if (userTop>=size) { userTop=0; continue; }
				m=(Message)messages.get(userTop);
					// Only chat or private messages sent by or to this user are kept.
					if ((m.getType().equals("chat") || m.getType().equals("private")) && (user.equals(m.getToUser()) || m.getFromUser().equals(user)))
					result.add(m);
				userTop++;
			}
			request.getSession().setAttribute("chatPrivateMessageTop",String.valueOf(userTop));
		} catch (Exception e) {e.printStackTrace();}
		return result;
	}

	public void load () throws Exception {
	}

	public Object getObject(String ID) {
		return null;
	}

	public void synchronAdd(String className, Hashtable attributes) {
	}

	public void synchronRemove(String ID) {
	}

	public void synchronUpdate(String ID, Hashtable attributes) {
	}


	public int getSize() {
		return size;
	}

	public int getTop() {
		return top;
	}
}
