/*
 * Reports a workflow approval outcome to the ERP web service. doAction receives the form transfer
 * instance as obj and finds the Report linked to it through the document entity whose parentid is
 * the instance's processid. It builds an XML message with the process name, report id, date and
 * approval result, and sends it with tranXML. The approval result compares the instance's
 * attributes against the children of the action's condition element, so actionElem must be set by
 * doAction before getShenPiResult runs. The message is returned, so a non-empty one is shown to
 * the user as an alert.
 */
package com.syratra.doaction;

import com.syratra.EntityManager;
import com.syratra.docdispose.DocumentEntity;
import com.syratra.log.OperateLog;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.webservice.Report;
import com.syratra.webservice.erpclient.TOERPLocator;
import com.syratra.webservice.erpclient.TOERPSoap;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 将审批的结果传给ERP系统
 */
public class SendToERPAction implements DoAction
{
    /**
     * Each doAction call overwrites this field, and getConditions reads whatever the last call
     * stored; the field is null before the first call.
     */
    private Element actionElem = null;
    public String doAction(Element doActionElem, HttpServletRequest request, Object obj)
    {
        this.actionElem = doActionElem;
        String message = "";
        try
        {
            FormTransferInstance fti = (FormTransferInstance) obj;
            Report report = getReport(fti);
            String data = getSendData(report, fti);
            TOERPSoap binding = new TOERPLocator ().getTOERPSoap();
            String returnResult = binding.tranXML(data);
            // Replies other than "0" or "1" leave the message empty, and DoActionHelper then shows
            // no alert.
            if (returnResult.equals("0"))
                message = "已成功发送审批结果！";
            else if (returnResult.equals("1"))
                message = "向ERP发送审批结果返回错误信息！";
        }
        catch(Exception e)
        {
            // The stack trace goes to standard error, while the caller only sees the generic
            // failure message.
            e.printStackTrace();
            message = "向ERP发送审批结果发生错误!";
        }
        User currentUser = (User) request.getSession().getAttribute("loginUser");
        OperateLog log = new OperateLog();
        log.recordWebserviceMessage(currentUser, message);
        return message;
    }

    /**
     * 获取发送数据
     * @param report 审批报表
     * @param fti fti
     * @return 发送数据
     */
    public String getSendData(Report report, FormTransferInstance fti)
    {
        String processName = (String) report.getAttributes().get("f_process_name");
        String reportId = (String) report.getAttributes().get("f_report_id");
        String time = BSCalendar.now().toString("yyyy-mm-dd");
        String shenpiResult = getShenPiResult(fti);
        // A missing process name or report id attribute appears in the XML as the text null.
        return "<?xml version=\"1.0\" encoding=\"GB2312\"?><data><process name=\"" +
                   processName + "\"/>" +
                   "<id value=\"" + reportId + "\"/>" +
                   "<time>" + time + "</time>" +
                   "<result>" + shenpiResult + "</result>" +
                   "</data>";
    }

    /**
     * 获取审批结果
     * @param fti 审批实体
     * @return 审批的结果 -1:不通过 1:通过
     */
    public String getShenPiResult(FormTransferInstance fti)
    {
        Hashtable conditions = getConditions();
        for (Iterator iter = conditions.keySet().iterator(); iter.hasNext();)
        {
            String attrName = (String) iter.next();
            String condValue = (String) conditions.get(attrName);
            String value = (String) fti.getAttributes().get(attrName);
            // An attribute that is present with a different value rejects the approval, and an
            // absent one does not count against it. For example, with a condition of <approve
            // value="yes"/>, an instance whose approve is "no" gives -1, while one with no approve
            // attribute gives 1.
            if ((value != null) && !(value.equals(condValue)))
                return "-1";
        }
        // With no conditions, or with every present attribute matching, the result is "1".
        return "1";
    }
    private Hashtable getConditions()
    {
        Hashtable result  = new Hashtable();
        // Only the first condition element is used; if there is none, item(0) is null and the next
        // line throws.
        Element condElem = (Element) actionElem.getElementsByTagName("condition").item(0);
        NodeList childs = condElem.getChildNodes();
        for (int i=0;i < childs.getLength();i++)
        {
            Node node = childs.item(i);
            // Text and comment nodes are skipped. Each child's tag name is the attribute to check
            // and its value attribute is the required value, which is the empty string when
            // absent.
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element elem = (Element) node;
                String attrName = elem.getTagName();
                String value = elem.getAttribute("value");
                // A repeated tag keeps only its last value.
                result.put(attrName, value);
            }
        }
        return result;
    }

    /**
     * 根据fti获取到report实体
     * @param fti 审批实体
     * @return report 实体
     */
    public Report getReport(FormTransferInstance fti)
    {
        try
        {
            String processId = (String) fti.getAttributes().get("processid");
            // Only the first matching document entity and the first report are used; an empty
            // result makes get(0) throw, and that error is wrapped with the message below.
            DocumentEntity de = (DocumentEntity) EntityManager.getInstance().
                getObjects("com.syratra.docdispose.DocumentEntity", "parentid", processId).get(0);
            // The report is reached through the document's blob_id, not directly from the process
            // id.
            String blob_id = (String) de.getAttributes().get("blob_id");
            return (Report) EntityManager.getInstance().
                getObjects("com.syratra.webservice.Report", "blob_id", blob_id).get(0);
        }
        catch(Exception e)
        {
            throw new RuntimeException("得到report实体失败!", e);
        }
    }

}
