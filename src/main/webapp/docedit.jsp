<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.syratra.Tools,java.net.URLEncoder,java.util.Enumeration"%><%
	// the body of a process for the Office control: a template picked in 正文模板选择树 (sub=confirm) starts a new
	// body of the process parentid from getdoc?templatefilename=, sub=update opens the body id from getdoc?id=;
	// the control posts the file back here and Tools.saveDoc stores it in t_documents
	String type = request.getContentType();
	if (type != null && type.startsWith("multipart/form-data")) {
		Tools.saveDoc(request);
%><html><head><title>正文</title></head><body onload="window.close();"></body></html><%
		return;
	}
	String sub = request.getAttribute("sub") != null ? (String) request.getAttribute("sub") : request.getParameter("sub");
	String doc, save;
	if ("confirm".equals(sub)) {
		String template = "";
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (name.endsWith("_result"))
				template = request.getParameter(name);
		}
		doc = "getdoc?templatefilename=" + URLEncoder.encode(template, "UTF-8");
		save = "docedit.jsp?sub=confirm&amp;parentid=" + URLEncoder.encode(request.getParameter("parentid"), "UTF-8");
	} else {
		doc = "getdoc?id=" + URLEncoder.encode(request.getParameter("id"), "UTF-8");
		save = "docedit.jsp?sub=update&amp;id=" + URLEncoder.encode(request.getParameter("id"), "UTF-8");
	}
%><html><head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/><title>正文</title></head>
<body onload="weboffice.open('<%= doc %>')">
<object id="weboffice" codebase="weboffice.cab"></object>
<% if (request.getParameter("readonly") == null) { %><form action="<%= save %>" method="post" enctype="multipart/form-data">
<input type="file" name="file"/><input type="submit" value="保存正文"/>
</form><% } %>
</body></html>
