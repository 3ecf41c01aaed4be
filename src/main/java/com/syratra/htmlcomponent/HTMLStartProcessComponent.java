/*
 * Starts a workflow process for the logged-in user and renders a page that immediately submits
 * itself to startActivity.jsp for the new activity. service starts the process named by
 * processName and, when foreActivityID names a parent activity instance, links the new process to
 * it as a child in a separate transaction. updateElement then reads the activity that service left
 * in the field, so service must run first on the same instance.
 */
package com.syratra.htmlcomponent;

import com.syratra.hibernate.HibernateUtil;
import com.telvalia.util.ThreadLocals;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.Server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.Transaction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLStartProcessComponent extends HTMLBasicComponent {

    /**
     * Activity instance returned by the last Server.startProcess call; while null, updateElement
     * leaves the page unchanged.
     */
    private ActivityInstance activity = null;

    /**
     * Parent activity instance ID from the request, set to "" when absent.
     */
    private String foreActivityID = null;

    /**
     * Basic constructor
     * 
     * @throws Exception
     */
    public HTMLStartProcessComponent(HTMLBasicComponent component)
            throws Exception {
        super(component);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syratra.htmlcomponent.HTMLBasicComponent#service(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            User user = (User) request.getSession().getAttribute("loginUser");
            // Without a logged-in user the request is ignored and nothing is started.
            if (user == null) {
                return;
            }
            String name = request.getParameter("processName");
            foreActivityID = request.getParameter("foreActivityID");// 父环节实例的ID
            if (foreActivityID == null) {
                foreActivityID = "";
            }
            // processName is optional; when missing no process is started and activity keeps its
            // previous value.
            if (name != null) {
                System.out.println(name);
                activity = Server.startProcess(name, foreActivityID, user, null);
            }
            // 父环节不为空的话，需要建立环节与流程的关系
            if (!(foreActivityID == null || foreActivityID.equals(""))) {
                // Server.startProcess已提交事务并关闭了本线程的会话，这里在自己的事务中处理父环节
                HibernateUtil.getSessionFactory().getCurrentSession().beginTransaction();
                // 得到父环节实例
                ActivityInstance parentActivity = ActivityManager
                        .getActivity(foreActivityID);
                // 当前流程为子流程
                activity.getProcess().setParentActivity(parentActivity);
                // 设置父环节的状态为“结束”
                parentActivity.setState("结束");
                // 当前流程为父流程的子流程
                parentActivity.setChildProcess(activity.getProcess());
                // The parent is marked "结束" and both sides of the parent/child link are set before
                // this single commit.
                HibernateUtil.getSessionFactory().getCurrentSession().getTransaction().commit();
            }
        } catch (Exception e) {
            // The current transaction is rolled back only if still active, since the failure may
            // occur after a commit or before any transaction began; the exception is then rethrown
            // to the caller.
            Transaction tx = HibernateUtil.getSessionFactory().getCurrentSession().getTransaction();
            if (tx.isActive())
                tx.rollback();
            e.printStackTrace();
            throw e;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syratra.htmlcomponent.HTMLBasicComponent#updateElement()
     */
    @Override
    protected void updateElement() throws Exception {
        try {
            if (activity == null) {
                return;
            }
            Document documnet = getPage().getDocument();
            Element bodyElement = (Element) documnet.getDocumentElement()
                    .getElementsByTagName("body").item(0);
            // js,javascript。让返回页面后自动提交form
            bodyElement.setAttribute("onload", "document.forms[0].submit()");
            Element formElement = (Element) documnet.getDocumentElement()
                    .getElementsByTagName("form").item(0);
            // Example: activity ID 42 with no parent gives
            // "startActivity.jsp?activityID=42&foreActivityID=", plus "&initid=7" when the request
            // had id=7.
            String action = "startActivity.jsp?activityID=" + activity.getId()
                    + "&foreActivityID=" + foreActivityID + "";
            // 催办单（CuibanTransferComponent）按parentactivityid取被催办的活动
            String urged = ((HttpServletRequest) ThreadLocals.request.get()).getParameter("parentactivityid");
            if (urged != null)
                action += "&parentactivityid=" + urged;
            // 启动流程的实体（报表列表模板的启动带来的报表id）交给表单的initcreator
            String from = ((HttpServletRequest) ThreadLocals.request.get()).getParameter("id");
            if (from != null)
                action += "&initid=" + from;
            formElement.setAttribute("action", action);
        } catch (Exception ee) {
            // Errors here are only printed, so the page still renders, possibly without the form
            // action set.
            ee.printStackTrace();
        }
    }
}
