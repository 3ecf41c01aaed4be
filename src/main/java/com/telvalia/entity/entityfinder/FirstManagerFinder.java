/*
 * Resolves an entity by running the SQL in the element's query attribute with the parent id
 * substituted for `PARENTID`, then loading the entity of type sourcetype whose id is the first
 * column of the first data row. The parent id comes from the parentid request parameter, else from
 * the component model's parentid attribute; if neither is set the result is null.
 */
package com.telvalia.entity.entityfinder;

import com.telvalia.util.ThreadLocals;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLPage;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 根据parentid执行配置的查询，取得第一个结果对应的entity
 */
public class FirstManagerFinder implements EntityFinder {

    public Entity getEntity(HttpServletRequest request, Element element,
                            HTMLBasicComponent component) {
        try {
            Hashtable attrs = ((Entity) component.getModel()).getAttributes();
            String parentId = request.getParameter("parentid");
            if (parentId == null || parentId.equals("")) {
                parentId = (String) attrs.get("parentid");
            }
            if (parentId == null || parentId.equals("")) {
                return null;
            } else {
                String sql = element.getAttribute("query");
                // 转义单引号，防止SQL注入
                sql = sql.replace("`PARENTID`", parentId.replace("'", "''"));
                String type = element.getAttribute("sourcetype");
                HTMLPage page = (HTMLPage) ThreadLocals.page.get();
                String[][] result = DBTools.executeQueryWithTableHead(sql);
                // Row 0 holds the column headers, so fewer than two rows means no data;
                // result[1][0] is the first column of the first data row.
                if (result.length < 2) {
                    return null;
                } else {
                    return EntityManager.getInstance().getObject(type, result[1][0], page);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
    }
}
