/*
 * Container model that decides how many desktop columns the page shows and what each one receives.
 * init loads the logged-in user's "desktopcolumn" entities, or the shared set with userid "0" when
 * the user has none, and sorts them numerically by "f_serialnumber". getCount and getInitParams
 * then read that list by position, passing each column only its "functionid".
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.EntityComparator;
import com.syratra.user.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 容器数据模型
 */
public class DesktopContainerModel implements HTMLTableContainerModel
{
    public DesktopContainerModel()
    {
    }

    public void setComponent(final HTMLBasicComponent component)
    {
    }

    /**
     * 更新相关的页面元素，这个方法仅在“系统支撑”的最后阶段被调用
     * @param c HTMLBasicComponent
     * @throws Exception
     */
    public void updatePageElement(final HTMLBasicComponent c) throws Exception
    {
    }

    /**
     * 这个方法仅在“系统支撑”的Model服务阶段被调用
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    public void service(final HttpServletRequest request,final HttpServletResponse response) throws Exception
    {
    }

    /**
     * Filled in init; getCount and getInitParams need init to have run first.
     */
    private List desktopColumns = null;

    /**
     * 这个方法仅在“系统支撑”的Model初始化阶段被调用
     * @param request HttpServletRequest
     */
    public void init(final HttpServletRequest request) throws Exception
    {
        User loginUser = (User)request.getSession().getAttribute("loginUser");
        List columns = EntityManager.getInstance().getEntities("desktopcolumn","userid",loginUser.getID());

            // The fallback is all or nothing: a single personal column replaces every default one.
            if(columns.size() == 0)
            {
                columns = EntityManager.getInstance().getEntities("desktopcolumn","userid","0");
            }

        Collections.sort(columns,new EntityComparator("f_serialnumber",EntityComparator.NUMBER_MODE));

        desktopColumns = columns;
    }

    public int getCount()
    {
        return desktopColumns.size();
    }

    public HashMap getInitParams(final int number)
    {
        HashMap result = new HashMap();
        // number is a zero-based index into the sorted list, e.g. 0 is the column with the lowest
        // serial number.
        DesktopColumn column = (DesktopColumn)desktopColumns.get(number);
        String id = (String)column.getAttributes().get("functionid");

        result.put("functionid",id);
        return result;
    }
}
