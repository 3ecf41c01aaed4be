<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.Iterator,com.syratra.ManagerGroup,com.syratra.user.User,com.syratra.website.chatroom.ChatRoomManage,com.syratra.website.chatroom.Message"%><%
	// the chat room's new messages for this session: the public ones (and the system's), then one's own and private ones
	ChatRoomManage manager = (ChatRoomManage) ManagerGroup.getManagerGroup().getManager("chatroom");
	Iterator[] lists = { manager.getPublicMessage(request).iterator(), manager.getOneselfMessage(request).iterator() };
%><html><head><meta http-equiv="refresh" content="5"/></head><body><%
	for (Iterator it : lists)
		while (it.hasNext()) {
			Message m = (Message) it.next();
			if (m.getType().equals("system")) {
				out.println("<p>" + m.getContent() + "</p>");
				continue;
			}
			User to = m.getToUser();
			out.println("<p style=\"" + m.getFromUser().getAttributes().get("color") + "\">"
					+ (m.getType().equals("private") ? "[悄悄话] " : "") + m.getFromUser().getAttributes().get("chatName")
					+ (to != null ? " 对 " + to.getAttributes().get("chatName") : "") + " 说：" + m.getContent().replace("&", "&amp;").replace("<", "&lt;") + "</p>");
		}
%></body></html>
