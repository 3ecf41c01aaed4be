<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.syratra.hibernate.HibernateUtil,com.syratra.htmlcomponent.HTMLPage,com.syratra.util.SessionHelper,com.telvalia.util.PageHelper,org.hibernate.Transaction"%><%
	// saves the work item's form, then the next step's performers are chosen on 选择执行人模板, whose
	// ActorSelectorContainer performs the activity (Server.performActivity) in this request's transaction
	Transaction tx = HibernateUtil.getSessionFactory().getCurrentSession().beginTransaction();
	try {
		HTMLPage form = SessionHelper.getPage(session, request.getParameter("pagename"));
		String html = form.disposePage(request, response);
		// a refused input (DateVerify) leaves its alert in the form's onload: the form again; the
		// message of an action (doaction) that ran on the saved form is shown on the next page
		String message = (String) request.getAttribute("doactionmessage");
		if (message == null && form.getElement().getAttribute("onload").indexOf("alert(") != -1)
			out.print(html);
		else {
			HTMLPage next = PageHelper.getPage(request, "选择执行人模板");
			if (message != null && !message.equals(""))
				next.showMessage("alert('" + message + "')");
			out.print(next.disposePage(request, response));
		}
		if (tx.isActive())
			tx.commit();
	} finally {
		if (tx.isActive())
			tx.rollback();
	}
%>
