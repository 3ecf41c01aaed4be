package com.syratra.doaction;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * DoActionHelper 只是一个帮手，用来简化DoAction的执行过程。
 */
public class DoActionHelper
{
    /**
     * 创建动作类的实例。
     * @param doActionElem 与doAction相关联的XML节点
     * @param doAction 动作的名称
     * @return 根据doAction的名称所创建的动作类的实例
     */
    public static DoAction createDoAction(Element doActionElem, String doAction)
    {
        try
        {
            String className = doActionElem.getAttribute("classname");
            // The class named by the classname attribute must implement DoAction and have a public
            // no-argument constructor. A new instance is made on every call.
            return (DoAction) Class.forName(className).newInstance();
        }
        catch(Exception e)
        {
            // Any failure, including a null element, is reported together with the action name.
            throw new RuntimeException("创建动作类" + doAction + "发生错误", e);
        }
    }

    /**
     * 执行动作
     * @param component 部件
     * @param doAction 动作的名字
     * @param request HTTP请求
     * @param objParam 要传送给动作的对象
     * @throws Exception
     */
    public static void doAction(HTMLBasicComponent component, String doAction,
                                 HttpServletRequest request, Object objParam)
                                 throws Exception
    {
        // Uses the first element in the page document whose tag equals the action name.
        Element doActionElement = (Element) component.getPage().getElement().
               getElementsByTagName(doAction).item(0);
        DoAction da = DoActionHelper.createDoAction(doActionElement, doAction);
        String message = da.doAction(doActionElement, request, objParam);
        // performActivity.jsp tells this message from a refused input's by it
        request.setAttribute("doactionmessage", message);
        // A null or empty message shows nothing. Any other message is shown in a JavaScript alert.
        if(message != null && !message.equals(""))
            component.getPage().showMessage("alert('" + message + "')");
    }
}
