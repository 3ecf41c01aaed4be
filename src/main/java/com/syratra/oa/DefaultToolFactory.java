/*
 * Supplies tool rows taken from the first DefaultToolBarEntity the entity manager returns, handing
 * back that entity's own tool list. Any failure, including an empty result at get(0), is rethrown
 * unchecked.
 */
package com.syratra.oa;

import com.syratra.EntityManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DefaultToolFactory implements PositionDataFactory
{
        /**
         * 根据遗传条件动态地生成一组位置数据
         * @param request HttpServletRequest :当前的HttpServletRequest
         * @return List :每个元素均是一个位置数据
         */
        public List getData(HttpServletRequest request)
        {
                try
                {
                        DefaultToolBarEntity bar = (DefaultToolBarEntity)EntityManager.getInstance().getObjects("com.syratra.oa.DefaultToolBarEntity").get(0);

                        return bar.getTools();
                }catch(Exception ex)
                {
                        throw new RuntimeException(ex);
                }
        }

}
