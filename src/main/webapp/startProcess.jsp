<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.telvalia.util.PageHelper"%><%
	// starts the process named by processName (HTMLStartProcessComponent calls Server.startProcess,
	// which commits) and opens its first work item at startActivity.jsp
	out.print(PageHelper.getPageContent(request, response, "开始流程模板"));
%>
