<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.syratra.EntityManager,com.syratra.oa.Mail,com.syratra.user.User"%><%
	// the body of the mail that 邮件查看模板 shows in its frame: an HTML mail as it came, another as text
	Mail mail = (Mail) EntityManager.getInstance().getObject(request.getParameter("id"));
	if (!mail.isEqualsUser(((User) session.getAttribute("loginUser")).getID()))
		throw new RuntimeException("不能查看别人的邮件");
	String content = (String) mail.getAttributes().get("f_content");
	if (content == null)
		content = "";
	if (mail.isHtml())
		out.print(content);
	else
		out.print("<pre>" + content.replace("&", "&amp;").replace("<", "&lt;") + "</pre>");
%>
