/*
 * Validator that checks a typed old password against the stored password of the logged-in user.
 * verify reads loginUser from the session and the request parameter named after the element.
 * checkPass then encodes the input two ways and accepts it if either result equals the stored
 * password attribute. A mismatch adds the element's cname to the error list.
 */
package com.syratra.oa;

import com.syratra.user.EncryptTools;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class SamePassWithLoginUserVerifyTool implements VerifyTool
{
    protected String key;
    protected LinkedList list = new LinkedList();
    private User user=null;
    private String hint = "错误.";

    public boolean verify(HttpServletRequest request, Element element, String value)
    {
        // A loginUser must be in the session; checkPass dereferences it without a check.
        user=(User)request.getSession().getAttribute("loginUser");
        String oldPassword=getInputOldPass(element,request);
        if(!checkPass(oldPassword))
        {
            list.add(element.getAttribute("cname"));
            return false;
        }
        return true;
    }

    private boolean checkPass(String oldPassword)
    {
        String userPass=(String)user.getAttributes().get("password");
        // The first attempt uses the EncryptMachine from GetEncryptMachineTool with the
        // userpassword key.
        if(userPass.equals(getPassOfEncode(oldPassword))) return true;
        // 不区分大小写时口令按大写保存
        if(userPass.equals(EncryptTools.getEncryptDataByRight(oldPassword,"userpassword"))) return true;
        return false;
    }
    private String getNameOfElement(Element element)
    {
        return element.getAttribute("name");
    }
    private String getPassOfEncode(String oldPassword)
    {
        String result ="";
        EncryptMachine em = GetEncryptMachineTool.getEncryptMachine();
        result = em.getEncryptData(oldPassword, "userpassword");
        return result;
    }
    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public LinkedList getErrorList()
    {
        return list;
    }
    private String getInputOldPass(Element element,HttpServletRequest request)
    {
        String elemName=getNameOfElement(element);
        String result="";
        // An absent parameter becomes an empty string, which is then encoded and compared like any
        // other input.
        if(request.getParameter(elemName)==null)
        {
            return result;
        }
        result=request.getParameter(elemName);
        return result;
    }
    public String getHint()
    {
        return hint;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }
}
