/*
 * Resets a user's password on the password-change web service to the default from PasswordHelper
 * and records the outcome in the operation log. doAction builds the XML with getSendData, keeping
 * the user name unchanged, then calls the service and turns a reply of "0" or "1" into a message
 * naming the user. Errors are caught and logged with the exception text instead of being thrown.
 * The method returns null, so nothing is shown on the page.
 */
package com.syratra.doaction;

import com.syratra.log.OperateLog;
import com.syratra.oa.PasswordHelper;
import com.syratra.user.User;
import com.syratra.webservice.modifypassclient.OachangepasswordLocator;
import com.syratra.webservice.modifypassclient.OachangepasswordSoap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 发送恢复密码
 */
public class SendResorePassAction implements DoAction
{
    public String doAction(Element doActionElem,
                           HttpServletRequest request,
                           Object obj)
    {
        String message = "";
        try
        {
            User user = (User) obj;
            String defaultPass = PasswordHelper.getDefaultPass();
            String data = getSendData(user.getEName(), defaultPass);
            OachangepasswordSoap binding =
                new OachangepasswordLocator().getoachangepasswordSoap();
            String returnResult = binding.change(data);
            // Other replies leave the message empty.
            if (returnResult.equals("0"))
                message = "成功恢复了" + user.getEName() + "用户的密码!";
            else if(returnResult.equals("1"))
                message = "恢复" + user.getEName() + "用户的密码时发生错误!";
        }
        catch(Exception e)
        {
            // The exception's own message is appended; when it has none, the text null is
            // appended.
            message = "用户执行恢复密码操作时发生错误!" + e.getMessage();
        }
        OperateLog log = new OperateLog();
        // The log names the session's loginUser as the actor, not the user whose password was
        // reset.
        User currentUser = (User) request.getSession().getAttribute("loginUser");
        log.recordWebserviceMessage(currentUser, message);
        return null;
    }

    private String getSendData(String userName, String password)
    {
        // The user name fills both OLDUSER and NEWUSER, OLDPASS is a single space, and the default
        // password goes in NEWPASS.
        return "<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"no\" ?><data>" +
            "<userpass><APPID>4</APPID><OLDUSER>" + escapeXml(userName) + "</OLDUSER>" +
            "<OLDPASS> </OLDPASS>" +
            "<NEWUSER>" + escapeXml(userName) + "</NEWUSER>" +
            "<NEWPASS>" + escapeXml(password) + "</NEWPASS>" +
            "</userpass>" +
            "</data>";
    }

    /**
     * 转义XML特殊字符
     */
    private static String escapeXml(String value)
    {
        // Null passes through, so a missing name appears as the text null in the XML.
        if (value == null)
            return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
