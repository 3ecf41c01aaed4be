/*
 * Generic resource entity whose fields come from a template, used as an HTML form model for
 * creating or editing resources. init loads the template name and, when a point id is given, the
 * attributes of that existing resource. service copies request values through the superclass and
 * reads resourcetype from the template element. updateAttributes then stores the template's table
 * name and, on insert, the type and icon before saving through the superclass. service must run
 * before updateAttributes for an insert, since only service sets resourceType.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于通过模板文件实现新建资源的通用类
 */

public class UniversalResourceEntity extends BasicResource implements
        HTMLFormModel, Serializable {
    private static final long serialVersionUID = 2618884696544189476L;
    protected String tableName = null; // 表名称
    protected String resourceType = null; // 资源类型，在模板中设置
    
    public UniversalResourceEntity() {

    }

    public void init(HttpServletRequest request) throws Exception {
        super.init(request);
        templateName = request.getParameter("templatename");
        setTemplateName(templateName);

        String id = request.getParameter("point");
        // An absent or empty point leaves the attributes set by the superclass init.
        if (id != null && !id.equals("")) {
            attributes = ((Resource) (EntityManager.getInstance()
                    .getObject(id))).getAttributes();

        }
    }

    public UniversalResourceEntity(Hashtable attrs) {
        super(attrs);

    }

    public void updateAttributes(Hashtable attrs) throws Exception {

        // 设置表名：表名取自模板中的配置
        tableName = getComponent().getElement().getAttribute("tablename");
        attributes.put("tablename", tableName);
        // 构造insert节点需要的属性
        if (isShouldInsert()) {
            // Type and icon must be in attributes before super.updateAttributes saves them.
            attributes.put("resourcetype", resourceType);

            String icon = getComponent().getElement().getAttribute("icon");
            // A missing or empty icon attribute leaves f_icon unset.
            if (icon != null && !icon.equals("")) {
                attributes.put("f_icon", icon);
            }
            super.updateAttributes(attrs);
            // The parent is updated only after the new resource is saved, and parentID is cleared
            // afterwards.
            parent.update();
            parentID = null;
        } else {
            super.updateAttributes(attrs);
        }
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.service(request, response); // Entity层赋值
        // resourceType is read after super.service has run.
        resourceType = getComponent().getElement().getAttribute("resourcetype");
    }

    public Iterator getOptions(String selectName) {
        return null;
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {

    }

    /*
     * @return java.util.LinkedList
     */
    public LinkedList getRoot() {

        return null;
    }

    /*
     * 查找指定类型的祖先节点下某类子资源的列表
     * 
     * @param parenttype 父节点的类型
     * 
     * @param childtype 寻找的子节点列表的类型
     * 
     * @return java.util.LinkedList
     */
    public LinkedList getfirstResourceByType(String parenttype,
            String childtype) throws Exception {
        EntityManager entitymanager = (EntityManager) ManagerGroup
                .getManagerGroup().getManager("entity");
        LinkedList templist = new LinkedList();
        // 找到合适的父节点
        Resource parent = getParent();
        // A resource not yet attached may have only parentID, so the parent is loaded by that id.
        if (parentID != null && parent == null) {
            parent = (Resource) entitymanager.getObject(parentID);
        }
        while (parent != null && !parent.getType().equals(parenttype)) {
            parent = parent.getParent();
        }
        if (parent == null) {
            return templist;
        }
        // 取该节点下的子资源
        Iterator list = parent.getChildren();
        // 保留指定类型的子资源
        while (list.hasNext()) {
            Resource resource = (Resource) list.next();
            if (resource.getType().equals(childtype)) {
                templist.add(resource);
            }
        }
        return templist;

    }

    /*
     * 返回数据库实际表名称
     * 
     * @return java.lang.String
     */
    public String getTableName() {
        // Reads the tablename attribute that updateAttributes stores, not the tableName field.
        return (String) this.attributes.get("tablename");
    }
}
