<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.syratra.workflow.perform.Server"%><%
	// the work item's form; Server.startActivity opens and commits its own transaction
	out.print(Server.startActivity(request, response));
%>
