/*
 * Prepares a page that hosts a signature control for one workflow activity. init loads the session
 * user and the activity from activityID. When the user may sign, it replaces #name# in the onclick
 * of the signature element with the name attribute of the user's parent. It then prefixes the
 * SignatureControl codebase with the server base URL, points the ServiceUrl element's value at
 * Service.jsp under that base, and substitutes every #processid# in the body onload with the
 * activity's process id.
 */
package com.syratra.control;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class SignatureControlPageManagerComponent extends HTMLBasicComponent {
     private ActivityInstance activity;

       User user;

       public SignatureControlPageManagerComponent(HTMLBasicComponent parent) throws Exception {
           super(parent);
       }

       public void init(HttpServletRequest request, Element e) throws Exception {
           super.init(request, e);
           user = (User) request.getSession().getAttribute("loginUser");
           String activityId = request.getParameter("activityID");
           activity = getActivityInstance(activityId);
           if (isSignatureUser()) {
               LinkedList ls = ExtendElement.findElements(e, "name", "signature");
               // onclick is rewritten only when exactly one signature element is found; zero or
               // several matches leave it unchanged.
               if (ls.size() == 1) {
                   Element ele = (Element) ls.get(0);
                   String onclick = ele.getAttribute("onclick");
                   onclick = onclick.replaceAll("#name#",
                                                (String) (user.getParent().
                           getAttributes().
                           get("name")));
                   ele.setAttribute("onclick", onclick);
               }
           }
           setCodeBase(request);
           setParam(request);
           setOnloadParams(request);
       }

       /**
        * Only the exact value 是 in the user's gaizhang attribute enables signing; a missing
        * attribute yields false.
        */
       private boolean isSignatureUser() {
           String gai = (String) user.getAttributes().get("gaizhang");
           if (gai != null && gai.equals("是"))
               return true;
           return false;
       }

       public void setOnloadParams(HttpServletRequest request) {
           // 设置weboffice传进的参数

           Element body = (Element) (getPage().getDocument().getElementsByTagName(
                   "body").item(0));
           String onload = body.getAttribute("onload");
           onload = onload.replaceAll("#processid#", activity.getProcess().getId());
           body.setAttribute("onload", onload);
       }

       private String getControlServerPath(HttpServletRequest request) {
           String serverIp = request.getServerName();
           String port = String.valueOf(request.getServerPort());
           String contextPath = request.getContextPath();
           String result = request.getScheme() + "://" + serverIp + ":" + port;
           if ( (contextPath != null) && (!contextPath.equals(""))) {
               result = result + contextPath;
           }
           return result;
   }


    public void setParam(HttpServletRequest request) {
        Element webOfficeElem = (Element) (ExtendElement.findElements(getPage().
                getElement(), "name", "ServiceUrl").get(0));
        String value = webOfficeElem.getAttribute("value");
        value = getControlServerPath(request) + "/Service.jsp";
        webOfficeElem.setAttribute("value", value);
    }

    public void setCodeBase(HttpServletRequest request) {
         Element controlElem = (Element) (ExtendElement.findElements(getPage().getElement(), "name", "SignatureControl").get(0));
         String codebaseURL = getControlServerPath(request);
         String codebase = controlElem.getAttribute("codebase");
         controlElem.setAttribute("codebase", codebaseURL + codebase);
     }

       /**
        * Any lookup failure becomes a RuntimeException naming the id.
        */
       private ActivityInstance getActivityInstance(String id) {
           try {
               return ActivityManager.getActivity(id);
           }
           catch (Exception ex) {
               throw new RuntimeException("未找到id为" + id + "的活动实例");
           }
       }

}
