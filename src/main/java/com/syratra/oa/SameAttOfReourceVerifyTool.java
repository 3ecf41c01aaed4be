/*
 * Form validator that rejects a value already used by another resource of the same type for the
 * same attribute. The first form element of the page must carry restype and attname attributes.
 * verify loads every BasicResource of that resource type and compares the trimmed input with each
 * one's attribute, ignoring the resource being edited. That resource is found through the first
 * form component of the session page. On a duplicate, the field's cname is added to the error
 * list, which callers show together with the hint.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.BasicResource;
import com.syratra.util.SessionHelper;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

//检查资源的同一编辑页面的同一属性是否有相同值
public class SameAttOfReourceVerifyTool implements VerifyTool
{
    protected String key;
    /**
     * Entries accumulate across verify calls; nothing in this class clears the list.
     */
    protected LinkedList list = new LinkedList();
    private String hint = "已存在.";

    public boolean verify(HttpServletRequest request, Element element, String value)
    {
        String resourceType = getAttValueOfForm(element, "restype");
        String attName = getAttValueOfForm(element, "attname");
        Collection coll = getAllResourceBaseResourceType(resourceType);
        // With no collection there is nothing to clash with, so the value passes.
        if (coll == null)
        {
            return true;
        }
        if (hasSameAttName(coll, attName, value, getEditedID(request)))
        {
            String cname = element.getAttribute("cname");
            list.add(cname);
            return false;
        }
        return true;
    }

    private boolean hasSameAttName(Collection entities, String attName, String value, String editedID)
    {
        // Only the input is trimmed. A stored value such as " abc" would not match the input
        // "abc".
        value = value.trim();
        Iterator iter = entities.iterator();
        while (iter.hasNext())
        {
            BasicResource se = (BasicResource) iter.next();
            if(se.getAttributes().get(attName)==null){continue;} 
            // Skipping the edited resource lets an unchanged value be saved again without a false
            // duplicate.
            if(se.getID().equals(editedID)){continue;}
            String attValue = (String) se.getAttributes().get(attName);
            if (attValue != null && attValue.equals(value))
            {
                return true;
            }
        }
        return false;
    }

    //正在编辑的资源（表单页面的模型）的id，它的原值不算重复
    private String getEditedID(HttpServletRequest request)
    {
        try
        {
            // The form component is looked up on the page named by the pagename parameter. A
            // missing page or an empty component list becomes a RuntimeException.
            return ((BasicResource) ((HTMLBasicComponent) SessionHelper.getPage(request.getSession(), request.getParameter("pagename"))
                    .getComponentsByClassName("com.syratra.htmlcomponent.HTMLFormComponent").get(0)).getModel()).getID();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    private Collection getAllResourceBaseResourceType(String resourceType)
    {
        try
        {
            Hashtable condition = new Hashtable();
            condition.put("resourcetype", resourceType);
            return EntityManager.getInstance().getObjects("com.syratra.resource.BasicResource", condition);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    private String getAttValueOfForm(Element element, String attName)
    {
        Element form = getFormOfPage(element);
        String result = form.getAttribute(attName);
        if (result != null && !result.equals(""))
        {
            return result;
        }
        // A missing form setting is a hard error, not a failed validation.
        throw new RuntimeException("未在form元素中设定" + attName + "属性");
    }

    private Element getFormOfPage(Element element)
    {
        // Only the first form of the owning document counts. If there is none, item(0) is null and
        // the caller's getAttribute throws.
        return (Element) element.getOwnerDocument().getElementsByTagName("form").item(0);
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
