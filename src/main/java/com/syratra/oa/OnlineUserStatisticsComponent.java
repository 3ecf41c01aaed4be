/*
 * Counts visits to a subsystem. On each service call it finds the first resource whose name equals
 * the subsystem parameter and increments its onlineusernumbers attribute. The counter lives in the
 * entity's attribute table; no update call is made here. An unknown subsystem changes nothing.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 在线用户数统计组件
 */

public class OnlineUserStatisticsComponent extends HTMLBasicComponent {

    public OnlineUserStatisticsComponent(HTMLBasicComponent parent)
            throws Exception {
        super(parent);
    }

    /**
     * 在更新页面时，不需要改变任何结点的属性，但需要子系统访问计数器加一
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @throws Exception
     */
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.service(request, response);

        // 在线人数加一
        String subSystemName = request.getParameter("subsystem");
        LinkedList resouces = EntityManager.getInstance()
                .getObjects("com.syratra.resource.BasicResource", "name",
                        subSystemName);
        Entity entity = resouces.isEmpty() ? null : (Entity) resouces.get(0);
        if (entity != null) {
            Object onlineUserNumbers = entity.getAttributes().get(
                    "onlineusernumbers");
            // The first visit starts the count at 1. Otherwise the stored value is read through
            // toString, so 4 becomes 5 whether it was kept as an Integer or as text.
            if (onlineUserNumbers == null) {
                entity.getAttributes().put("onlineusernumbers", new Integer(1));
            } else {
                int numbers = Integer.parseInt(onlineUserNumbers.toString()) + 1;
                entity.getAttributes().put("onlineusernumbers",
                        new Integer(numbers));
            }
        }
    }

}
