/*
 * Object-level validator that rejects a user whose login name is already held by a different user;
 * the name is the ename entry of the submitted table. verify requires the element to carry the
 * configured key attribute. It then collects the element's input descendants that have a fieldtype
 * and checks the first one carrying the key. The check loads every persisted object of the model's
 * class through pass and isContent. A clash records that input's cname in the error list.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//检查编辑页面的登录名是否与其他用户重复
public class SameLoginNameVerifyTool implements ObjectVerifyTool
{
    protected String key;
    protected LinkedList list = new LinkedList();
    private String hint = "已存在.";

    public boolean verify(HttpServletRequest request, HTMLBasicModel model, Hashtable ht, Element element)
    {
        // setKey must have been called. An element without the key attribute is not validated at
        // all.
        String formKey = element.getAttribute(key);
        if (formKey == null || formKey.equals("")) return true;
        LinkedList dealElements = getDealElements(element);
        Iterator iter = dealElements.iterator();
        while (iter.hasNext())
        {
            Element e = (Element) iter.next();
            // The loop returns on the first keyed input either way, so later inputs are never
            // checked.
            if (e.getAttribute(key) == null || e.getAttribute(key).equals("")) continue;
            if (!pass(request, model, ht, e))
            {
                String cName = e.getAttribute("cname");
                list.add(cName);
                return false;
            }
            return true;
        }
        return true;
    }

    private boolean pass(HttpServletRequest request, HTMLBasicModel model, Hashtable ht, Element e)
    {
        // The model must be a User, or the cast throws ClassCastException.
        User obj = (User) model;
        try
        {
            LinkedList objects = EntityManager.getInstance().getObjects(model.getClass().getName());
            if (isContent(request, objects, obj, ht, e)) 
            {
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    private LinkedList getDealElements(Element element)
    {
        LinkedList result = new LinkedList();
        NodeList nl = element.getElementsByTagName("input");
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element input = (Element) nl.item(i);
            if (input.hasAttribute("fieldtype"))
            {
                result.add(input);
            }
        }
        return result;
    }

    private boolean isContent(HttpServletRequest request, LinkedList objs, User obj, Hashtable ht, Element e)
    {
        // ht must contain ename, because the value is trimmed below.
        String eName=(String)ht.get("ename");
        Iterator iter = objs.iterator();
        while (iter.hasNext())
        {
            User item = (User) iter.next();
            // The match is exact and case-sensitive against the trimmed input, and the first user
            // with that name decides. If that user has another ID it is a clash; if it is the same
            // user, there is none.
            if (item.getEName() != null && item.getEName().equals(eName.trim()))
            {
                if (!item.getID().equals(obj.getID()))
                {
                    return true;
                }
                return false;
            }
        }
        return false;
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

    public String getHint()
    {
        return hint;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }
}
