/*
 * Sends a user's new password to the password-change web service and logs the outcome under the
 * logged-in user. doAction takes the target user from obj and the new password from the request
 * parameter newpassword, and getSendData wraps them in an XML document. A service reply of "0" or
 * "1" becomes a message for the operation log. When the method finishes it returns null, so
 * DoActionHelper shows no alert.
 */
package com.syratra.doaction;

import com.syratra.log.OperateLog;
import com.syratra.user.User;
import com.syratra.webservice.modifypassclient.OachangepasswordLocator;
import com.syratra.webservice.modifypassclient.OachangepasswordSoap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 发送密码
 */
public class SendModifiedPassAction implements DoAction
{
    public String doAction(Element doActionElem,
                           HttpServletRequest request,
                           Object obj)
    {
        String message = "";
        try
        {
            User user = (User) obj;
            String newPass = request.getParameter("newpassword");
            String data = getSendData(user.getEName(), newPass);
            OachangepasswordSoap binding =
                new OachangepasswordLocator().getoachangepasswordSoap();

            // Any reply other than "0" or "1" leaves the message empty.
            String returnResult = binding.change(data);
            if (returnResult.equals("0"))
                message = "成功发送修改的密码信息!";
            else if (returnResult.equals("1"))
                message = "发送修改的密码信息失败!";
        }
        catch(Exception e)
        {
            message = "发送修改的密码信息失败!";
            // The exception is rethrown, so a failed call skips the logging below.
            throw new RuntimeException(e);
        }
        // The actor logged is the session's loginUser, which need not be the user whose password
        // changed.
        User currentUser = (User) request.getSession().getAttribute("loginUser");
        OperateLog log = new OperateLog();
        log.recordWebserviceMessage(currentUser, message);
        return null;
    }

    private String getSendData(String ename, String password)
    {
        // The same user name fills OLDUSER and NEWUSER and OLDPASS is a single space; every value
        // is escaped before it is inserted.
        return "<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"no\" ?><data>" +
            "<userpass><APPID>4</APPID><OLDUSER>" + escapeXml(ename) + "</OLDUSER>" +
            "<OLDPASS> </OLDPASS>" +
            "<NEWUSER>" + escapeXml(ename) + "</NEWUSER>" +
            "<NEWPASS>" + escapeXml(password) + "</NEWPASS>" +
            "</userpass>" +
            "</data>";
    }

    /**
     * 转义XML特殊字符
     */
    private static String escapeXml(String value)
    {
        // A null value stays null, and concatenation in getSendData then writes the text null into
        // the element.
        if (value == null)
            return null;
        // The ampersand is replaced first so that the entities added by the later replacements are
        // not escaped again. For example, a<b& becomes a&lt;b&amp;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }

}
