<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.syratra.log.OperateLog,com.syratra.user.User"%><%
	// logout: log the exit and end the session
	User user = (User) session.getAttribute("loginUser");
	if (user != null)
		new OperateLog().exitLog(user);
	session.invalidate();
%><html><head><title></title></head><body onload="window.close();"></body></html>
