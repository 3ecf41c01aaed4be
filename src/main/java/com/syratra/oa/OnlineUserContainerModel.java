/*
 * Feeds the online-user table. init reads timeoutsecond from the component element, sets it as the
 * page's user timeout and takes the page's online-user table. After that, getCount and
 * getInitParams let the container build one row per user. setComponent must be called before init,
 * which uses the component.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 这个model是服务那个“在线用户列表”
 */
public class OnlineUserContainerModel implements HTMLTableContainerModel {
    protected HTMLBasicComponent component = null;

    protected Hashtable onLineUsers = new Hashtable();






    public int getCount() {
        return onLineUsers.size();
    }


    /**
     * Returns the user id at the given position under the key userid, the key
     * OnlineUserComponent.initParam reads.
     */
    public HashMap getInitParams(int number) {
        HashMap result = new HashMap();

        Iterator iter = onLineUsers.keySet().iterator();

        String userid = getUserID(iter, number);
        result.put("userid", userid);
        return result;
    }

    /**
     * Walks the whole iterator and keeps the key whose position equals number, e.g. keys a, b, c
     * and number 1 give b. A number outside the range gives null.
     */
    public String getUserID(Iterator iter, int number) {

        String userid = null;
        int i = 0;
        while (iter.hasNext()) {
            String id = (String) iter.next();
            if (number == i) {
                userid = id;
            }
            i++;
        }
        return userid;
    }

    public void init(HttpServletRequest request) throws Exception {
        Element e = component.getElement();
        int timeoutSecond = Integer.parseInt(e.getAttribute("timeoutsecond"));
        component.getPage().setUserTimeOut(timeoutSecond);
        onLineUsers = component.getPage().getOnLineUsers();
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {
    }

    public void setComponent(HTMLBasicComponent component) {
        this.component = component;
    }
}
