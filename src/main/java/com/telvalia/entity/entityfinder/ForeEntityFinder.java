/*
 * Finds an entity from the activities before the current workflow activity: the id is read from
 * the activityID request parameter, then activityid, then the component model's activityid
 * attribute, and WorkflowHelper.getForeEntity searches from that activity for the template named
 * by the element's templatename attribute.
 */
package com.telvalia.entity.entityfinder;

import com.telvalia.util.WorkflowHelper;
import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 从前续活动层里面找到数据对应的组态
 *
 *
 */
public class ForeEntityFinder implements EntityFinder {

    public Entity getEntity(HttpServletRequest request, Element element,
                            HTMLBasicComponent component) {
        try {
            String activityID = new String();
            Map map = request.getParameterMap();
            //包含有activityID这个字符串时:大写
            if (map.containsKey("activityID")) {
                activityID = request.getParameter("activityID");
            }
            //包含有activityid这个字符串时:小写
            else if (map.containsKey("activityid")) {
                activityID = request.getParameter("activityid");
            }
            // If the model is not an Entity the id stays null or empty and the lookup goes on with
            // it; null is returned only when an Entity model lacks activityid.
            if (activityID == null || activityID.equals("")) {
                //请求中没有活动Id时，从组态的model中获取
                if (component.getModel() instanceof Entity) {
                    activityID = (String) ((Entity) component.getModel()).getAttributes().get("activityid");

                    //model没有activityid这个属性
                    if (activityID == null || activityID.equals("")) {
                        return null;
                    }
                }
            }
            //当前活动
            ActivityInstance curActivity = ActivityManager.getActivity(activityID);
            //前端数据源模板名字
            String sourceName = element.getAttribute("templatename");
            return WorkflowHelper.getForeEntity(curActivity, sourceName);
        } catch (Exception e) {
            // All exceptions, checked or not, leave wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
