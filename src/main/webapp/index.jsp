<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.net.URLEncoder"%><%
	response.sendRedirect("page.jsp?templatename=" + URLEncoder.encode("登录模板", "UTF-8"));
%>
