<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.syratra.Tools,com.syratra.htmlcomponent.HTMLPage,com.syratra.util.SessionHelper,com.telvalia.util.PageHelper"%><%
	// a new page by templatename, or the session's page by pagename
	Tools.removeHTMLPage(session);
	String templatename = request.getParameter("templatename");
	HTMLPage p = templatename != null ? PageHelper.getPage(request, templatename)
			: SessionHelper.getPage(session, request.getParameter("pagename"));
	out.print(p.disposePage(request, response));
%>
