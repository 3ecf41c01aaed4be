/*
 * Finds an entity by loading the current workflow activity and asking WorkflowHelper to search all
 * activities for the data source template named by the element's templatename attribute.
 * getActivityId reads the id from the activityID request parameter, then activityid, then the
 * component model's activityid attribute, and getEntity passes the resulting ActivityManager
 * instance on.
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
 * 从所有活动里面找到数据对应的组态
 *          
 */
public class EntityFinderFromAllActivities implements EntityFinder {

    public Entity getEntity(HttpServletRequest request, Element element,
                                                    HTMLBasicComponent component) {
        try {
            String activityId = getActivityId(request, component);
            // 当前活动
            ActivityInstance curActivity = ActivityManager.getActivity(activityId);
            // 前端数据源模板名字
            String sourceName = element.getAttribute("templatename");
            return WorkflowHelper.getEntityFromAllActivities(curActivity, sourceName);
        } catch (Exception e) {
            // Every exception from the lookup, checked or not, leaves wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取请求中的活动Id
     */
    private String getActivityId(HttpServletRequest request, HTMLBasicComponent component) {
        // 活动Id
        String result = "";
        // 请求中参数集合
        Map map = request.getParameterMap();
        // 包含有activityID这个字符串时:大写
        if (map.containsKey("activityID")) {
            result = request.getParameter("activityID");
        }
        // 包含有activityid这个字符串时:小写
        else if (map.containsKey("activityid")) {
            result = request.getParameter("activityid");
        }
        // 当请求中没有活动Id时，从组态的model中查找
        if ((result == null || result.equals("")) && (component.getModel() instanceof Entity)) {
            // Used only when the request gave a null or empty id and the model is an Entity; the
            // result can still be null.
            result = (String) ((Entity) component.getModel()).getAttributes().get("activityid");
        }
        return result;

    }
}
