/*
 * Fills one entry of the online-user list for the userid given by the container. initParam loads
 * the User and writes its name into the first context element. It sets the click action of that
 * element's parent from the user's personal-info record. It then replaces #nodeid# with the user
 * id in the onclick of each element matched for userid. If the parent is also matched, running
 * replaceUserID first would consume #nodeid# and leave the id=#nodeid# pattern unmatched.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 这个Bean是服务那个“在线用户列表”上的用户的
 */
public class OnlineUserComponent extends HTMLBasicComponent
        implements ContainerParam {
    public OnlineUserComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }



    public void initParam(HttpServletRequest request, HashMap params) {
        String userid = (String) params.get("userid");
        User user = (User) EntityManager.getInstance().getObject(userid);
        Element e = this.getElement();
        setUserName(e, user, userid);

        replaceUserID(e, userid);
    }

    protected void setUserName(Element element, User user, String userid) {
        String name = user.getName();
        Element context = (Element) element.getElementsByTagName("context").item(0);
        ExtendElement.replaceElementContext(context, name);
        Element parent = (Element) context.getParentNode();
        String onclick = parent.getAttribute("onclick");
        Hashtable ht = new Hashtable();
        ht.put("userid", userid);
        ht.put("entitytype", "personalinfo");
        LinkedList ls = null;

        // A failed lookup is printed and treated as no record, which shows the not-set message.
        try {
            ls = EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo", ht);
        } catch (Exception e) {
            e.printStackTrace();
            ls = new LinkedList();
        }
        // With no record, clicking alerts that the user has no personal info. With exactly one,
        // its id goes into the link only if f_isopen is 是; otherwise an alert says the info is not
        // public. More than one leaves onclick as it was.
        if (ls.size() == 0) {
            parent.setAttribute("onclick", "alert('该用户还未设置个人资料')");
            parent.setAttribute("title","该用户还未设置个人资料");
        } else if (ls.size() == 1) {
            SimpleEntity entity = (SimpleEntity) ls.get(0);
            String open = (String) entity.getAttributes().get("f_isopen");
            if (open != null && !open.equals("") && open.equals("是")) {
                String id = entity.getID();
                onclick = onclick.replaceAll("id=#nodeid#", "id=" + id);
                parent.setAttribute("onclick", onclick);
            } else {
                parent.setAttribute("onclick", "alert('该用户的个人资料未公开')");
                parent.setAttribute("title","该用户的个人资料未公开");
            }
        }
    }

    /**
     * Elements are chosen by findElements with userid as both attribute and value; every #nodeid#
     * in their onclick becomes the user id.
     */
    protected void replaceUserID(Element element, String userid) {
        LinkedList ls = ExtendElement.findElements(element, "userid", "userid");
        for (int i = 0; i < ls.size(); i++) {
            Element e = (Element) ls.get(i);
            String onclick = e.getAttribute("onclick");
            onclick = onclick.replaceAll("#nodeid#", userid);
            e.setAttribute("onclick", onclick);
        }
    }


}
