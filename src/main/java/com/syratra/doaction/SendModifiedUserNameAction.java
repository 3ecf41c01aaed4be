/*
 * Tells the password-change web service that a user's login name has changed. It sends the old
 * name, the new name from the ename request parameter and the user's decrypted stored password.
 * doAction skips users with no ename attribute. Otherwise sendMessage posts the XML and turns the
 * reply into a message that is logged under the session's loginUser. Service errors are caught
 * inside sendMessage and only logged, and doAction returns null, so no alert reaches the page.
 */
package com.syratra.doaction;

import com.syratra.log.OperateLog;
import com.syratra.oa.EncryptMachine;
import com.syratra.oa.GetEncryptMachineTool;
import com.syratra.user.User;
import com.syratra.webservice.modifypassclient.OachangepasswordLocator;
import com.syratra.webservice.modifypassclient.OachangepasswordSoap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 发送修改后的用户名称
 */
public class SendModifiedUserNameAction implements DoAction
{
    /**
     * 根据请求发送修改后的用户名称及密码
     * @param doActionElem 动作元素
     * @param request HTTP请求
     * @param obj user实例
     * @return 操作后的提示信息
     */
    public String doAction(Element doActionElem, HttpServletRequest request, Object obj)
    {
        User user = (User) obj;
        //如果用户没有ename属性值，就不向oa发送
        if (user.getAttributes().get("ename") == null)
            return null;
        // The old name comes from the user object and the new one from the request parameter.
        String oldUserName = user.getEName();
        String newUserName = request.getParameter("ename");
        // The stored password attribute is decrypted, so it is sent in plain form as NEWPASS.
        String password = getPass((String) user.getAttributes().get("password"));
        String message = sendMessage(oldUserName, newUserName, password);
        User currentUser = (User) request.getSession().getAttribute("loginUser");
        OperateLog log = new OperateLog();
        log.recordWebserviceMessage(currentUser, message);
        return null;
    }

    /**
     * 发送oa的信息
     * @param oldUserName 用户曾用名
     * @param newUserName 用户新用户名
     * @return 返回调用oa的结果
     */
    private String sendMessage(String oldUserName, String newUserName, String password)
    {
        String message = "";
        try
        {
            // OLDPASS is a single space, and the password paired with the old and new names is the
            // user's existing one.
            String data = "<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"no\" ?><data>" +
                          "<userpass><APPID>4</APPID><OLDUSER>" + escapeXml(oldUserName) + "</OLDUSER>" +
                          "<OLDPASS> </OLDPASS>" +
                          "<NEWUSER>" + escapeXml(newUserName) + "</NEWUSER>" +
                          "<NEWPASS>" + escapeXml(password) + "</NEWPASS>" +
                          "</userpass>" +
                          "</data>";
            OachangepasswordSoap binding =
                new OachangepasswordLocator().getoachangepasswordSoap();

            String returnResult = binding.change(data);
            // A reply other than "0" or "1" leaves the message empty, and that empty string is
            // what gets logged.
            if (returnResult.equals("0"))
                message = "成功发送修改的用户登陆名称信息!" + oldUserName + "改为" + newUserName;
            else if (returnResult.equals("1"))
                message = "发送修改的用户信息失败!";
        }
        catch(Exception e)
        {
            // Failures of the locator or the call end here, so doAction always goes on to log.
            message = "发送修改的用户信息失败!";
        }
        return message;
    }

    /**
     * 得到密码
     * @param encryptPass 加密后的密码
     * @return 未加密的密码
     */
    private String getPass(String encryptPass)
    {
        // The machine from GetEncryptMachineTool reverses the encryption of the stored password.
        EncryptMachine em = GetEncryptMachineTool.getEncryptMachine();
        return em.getDncodeData(encryptPass);
    }

    /**
     * 转义XML特殊字符
     */
    private static String escapeXml(String value)
    {
        // Null passes through unchanged, so a missing name or password appears as the text null in
        // the XML.
        if (value == null)
            return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
