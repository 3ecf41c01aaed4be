<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.net.URLEncoder"%><%
	// the user's own main page in the frame "right"
	String templatename = request.getParameter("templatename");
	if (templatename == null)
		templatename = "主页面显示模板";
%><html><head><title></title></head>
<frameset rows="*"><frame name="right" src="page.jsp?templatename=<%=URLEncoder.encode(templatename, "UTF-8")%>"/></frameset></html>
