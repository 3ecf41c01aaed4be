/*
 * Marks entities as belonging to a parent by writing a value into one of their attributes. service
 * reloads the entities whose attribute already holds that value. When the popup returns ids,
 * dispose first sets the attribute to "0" on every entity that currently matches, then writes the
 * value onto the chosen ones, saving each with update(). getDefaultValue reports the ids loaded by
 * the last service call.
 */
package com.telvalia.entity.component;

import com.telvalia.util.ThreadLocals;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.htmlcomponent.ReplacableParameterComponent;
import com.syratra.oa.DisposeSelectResult;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class EntitySelectButton extends ReplacableParameterComponent implements
        DisposeSelectResult {
    /**
     * Refilled on each service call and emptied by dispose, so between a dispose and the next
     * service call getDefaultValue sees no entities.
     */
    private List selectedEntity = new LinkedList(); // 用来存储所有选中的实体

    String attrName = new String(); // 属性名

    String attrValue = new String(); // 属性值，如果是在弹出框中，则为被选中的实体的父实体id

    String entityType = new String(); // 实体类型，在弹出框中，为父实体类型

    public EntitySelectButton(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.service(request, response);
        // 获取所有已经选择的实体
        selectedEntity.clear();
        selectedEntity.addAll(getAllEntity());
    }

    /***
     * 
     * @return 所有被弹出框选中的实体的集合
     */
    private Collection getAllEntity() {
        // Besides returning the query result, this method sets attrName, attrValue and entityType,
        // which disposeSelected reads later.
        Element element = getElement();
        entityType = element.getAttribute("entitytype");
        attrName = element.getAttribute("attributename");
        HTMLBasicComponent parent = getParent();
        if (!(parent instanceof HTMLFormComponent)) {
            return null; // xxx 应该抛出异常，可设置为未处理异常
        }
        Entity entity = (Entity) parent.getModel();
        // 如果解析出的属性值是个null，则取父实体的ID值
        attrValue = element.getAttribute("attrvalue");
        // An empty attrvalue, which is also what DOM returns for a missing attribute, falls back
        // to the parent entity's id, so the query finds entities whose attribute equals that id.
        if (attrValue == null || attrValue.equals("")) {
            attrValue = entity.getID();
        }

        // The page for the lookup comes from the thread-local set for the current request, not
        // from this component.
        HTMLPage page = (HTMLPage) ThreadLocals.page.get();
        // 取出所有选中的实体
        return EntityManager.getInstance().getEntities(
                entityType, attrName, attrValue, page);
    }

    // 当界面上每点一次按钮，就需要相关的父实体中的所属属性值置为“0”
    private void initEntity() {
        try {
            Iterator iter = getAllEntity().iterator();
            while (iter.hasNext()) {
                Entity ent = (Entity) iter.next();
                ent.getAttributes().put(attrName, "0");
                ent.update();
            }
        } catch (Exception e) {
            throw (new RuntimeException(e));
        }
    }

    // 将用户选中的实体的所属属性设置为属性值并保存
    private void disposeSelected(List list) {
        try {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Entity entity = (Entity) iter.next();
                entity.getAttributes().put(attrName, attrValue);
                entity.update();
            }
        } catch (Exception e) {
            throw (new RuntimeException(e));
        }
    }

    /**
     * The reset must come before the assignment: deselected entities keep "0" and reselected ones
     * get attrValue back. initEntity also refreshes the attrName and attrValue that
     * disposeSelected uses.
     */
    public void dispose(String selectId) throws Exception {
        if (selectedEntity.size() != 0) {
            selectedEntity.clear();
        }
        // 先将每个实体属性归零
        initEntity();
        // 设置选中实体的属性值
        disposeSelected(EntityManager.getEntities(selectId));
    }

    public void dispose(String name, String selectId) {
    }

    public void dispose(Hashtable params) {
    }

    public String getDefaultValue() {
        Iterator iter = selectedEntity.iterator();
        // The ids come from the list filled by the last service call.
        return Tools.entitiesToIDString(iter);
    }
}
