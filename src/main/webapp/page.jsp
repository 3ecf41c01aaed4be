<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.syratra.Tools,com.syratra.hibernate.HibernateUtil,com.syratra.htmlcomponent.HTMLPage,com.syratra.util.SessionHelper,com.telvalia.util.PageHelper,org.hibernate.Transaction"%><%
	// a new page by templatename, or the session's page by pagename; the workflow's models query
	// through the transaction opened here (some commit it themselves)
	Transaction tx = HibernateUtil.getSessionFactory().getCurrentSession().beginTransaction();
	try {
		Tools.removeHTMLPage(session);
		String templatename = request.getParameter("templatename");
		HTMLPage p = templatename != null ? PageHelper.getPage(request, templatename)
				: SessionHelper.getPage(session, request.getParameter("pagename"));
		out.print(p.disposePage(request, response));
		if (tx.isActive())
			tx.commit();
	} finally {
		if (tx.isActive())
			tx.rollback();
	}
%>
