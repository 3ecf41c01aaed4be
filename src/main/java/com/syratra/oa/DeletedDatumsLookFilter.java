package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 删除档案的过滤器
 */

public class DeletedDatumsLookFilter implements LookFilter
{
    /**
     * 过滤查询到的数据
     * @param user User   当前用户
     * @param component HTMLBasicComponent 当前组件
     * @param infors List   未过滤前的数据
     * @param request HttpServletRequest    当前请求
     * @return List   过滤后的数据
     */
    public List filter(final User user,final HTMLBasicComponent component,final List infors,final HttpServletRequest request)
    {
        List result = new LinkedList();
        Iterator iter = infors.iterator();

        while(iter.hasNext())
        {
            Entity entity = (Entity)iter.next();
            if(entity.getAttributes().get("isdeleted") != null && entity.getAttributes().get("isdeleted").equals("true"))
            {
                result.add(entity);
            }
        }

        return result;
    }
}
