/*
 * Answers an AJAX POST by replaying a form submission against a page kept in the HTTP session,
 * then returning the form's resulting state as JSON-style text. The page is found by the pagename
 * parameter and dispatched with the wrapped request. Its onload attribute and the first form
 * component's model attributes are then written out as {"onload":...,"fields":...}. All of this
 * runs in one Hibernate transaction on the current session, which is committed after the body is
 * written and rolled back on any exception.
 */
package com.telvalia.servlet;

import com.telvalia.util.StringHelper;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.oa.BSHttpServletRequest;
import com.syratra.util.SessionHelper;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/*
 公共服务，用于post方式得到表单页面信息，post时，传入的参数是：
 pagename：页面名称
 其余参数同提交参数。
 */
public class AjaxFormServlet extends HttpServlet {
	
	private static final Logger log = Logger
			.getLogger(AjaxFormServlet.class);

	private static final long serialVersionUID = 1L;
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		// The transaction has to start before dispatch, because the page's submit handling and the
		// later model reads both use this current session.
		Session hibSession = HibernateUtil.getSessionFactory().getCurrentSession();
		hibSession.beginTransaction();
		try {
			response.setContentType("text/html; charset=GBK");
			String pageName = request.getParameter("pagename");
			log.debug("page name:" + pageName);
			HttpSession session = request.getSession();
			HTMLPage page = SessionHelper.getPage(session, pageName);
			
			// 把HttpServletRequest封装到BSHttpServletRequest中去
			BSHttpServletRequest bsrequest = new BSHttpServletRequest(request);
			// 执行提交
			page.dispatch(bsrequest, response);
			//检查onload参数
			page.setOnload();
			
			String onload = page.getElement().getAttribute("onload");
			
			// Backslashes are escaped before quotes so the backslashes added for quotes are not
			// doubled again; e.g. alert("x") becomes alert(\"x\"). A null onload is concatenated
			// as the text null inside the quotes.
			String resp = "{\"onload\":\"" + (onload == null ? onload : onload.replace("\\", "\\\\").replace("\"", "\\\"")) + "\",";
			
			String fcname = HTMLFormComponent.class.getName();
			// Only the first HTMLFormComponent on the page is used; a page with none throws here
			// and goes to the rollback path.
			HTMLFormComponent comp = (HTMLFormComponent) page
					.getComponentsByClassName(fcname).get(0);
			
			HTMLFormModel model = (HTMLFormModel) comp.getModel();
			
			Map ht = model.getAttributes();		
			
			//将这些变量格式化，Date等按格式化输出
			if (model instanceof AdvancedSimpleEntity){
				// Replaces the raw attribute map with a formatted one, so values such as dates are
				// sent in the entity's own format.
				ht = ((AdvancedSimpleEntity)model).formatDatas(ht);
			}
			
			String json = StringHelper.mapToJSON(ht);
			
			// Line breaks inside values become the two-character markers `n and `r, so no raw line
			// break appears inside a string in the response.
			json = json.replaceAll("\n","`n");
			json = json.replaceAll("\r","`r");
			
			resp += "\"fields\":" + json + "}";
			Writer writer = response.getWriter();
			System.out.println(resp);
			writer.write(resp);
			writer.close();
			// The commit runs after the writer is closed; if it throws, the catch rolls back, but
			// sendError is skipped because the response is already committed.
			if(hibSession.isOpen())
				hibSession.getTransaction().commit();
		} catch (Exception e) {
			if(hibSession.isOpen())
				hibSession.getTransaction().rollback();
			e.printStackTrace();
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
