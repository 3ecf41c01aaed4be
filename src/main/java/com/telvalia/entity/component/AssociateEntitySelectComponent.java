/*
 * Links one entity chosen in a popup to an attribute of the form's model entity. init reads the
 * target attribute name, the chosen entity's type and the parent's model, and writes this
 * component's name into the button's onclick so the popup can report back. The framework then
 * calls dispose(String) with the selected ids; it looks up that entity by id and stores it as the
 * association.
 */
package com.telvalia.entity.component;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.DisposeSelectResult;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class AssociateEntitySelectComponent extends HTMLBasicComponent implements
        DisposeSelectResult {
    
    // 属性名称
    private String attrName;
    
    // 实体类型
    private String entityType;
    
    // 实体
    private AdvancedSimpleEntity entity;

    public AssociateEntitySelectComponent(HTMLBasicComponent parent)
            throws Exception {
        super(parent);
    }

    public void init(HttpServletRequest request, Element e) throws Exception {
        super.init(request, e);
        
        // 获取实体
        entity = (AdvancedSimpleEntity) getParent().getModel();

        // 获取属性名称
        attrName = e.getAttribute("property");
        
        // 获取实体类型
        entityType = e.getAttribute("entitytype");
        
        // 将按钮容器名称设置到onclick中
        String onclick = e.getAttribute("onclick");
        // DOM getAttribute returns an empty string for a missing attribute, so onclick is never
        // null here; every #compid# becomes this component's name.
        onclick = onclick.replaceAll("#compid#", this.getName());
        e.setAttribute("onclick", onclick);
    }

    public void dispose(String selectId) throws Exception {
        // 如果id集合不是单个值，则返回
        List ids = Tools.stringToLinkedList(selectId);
        // Only a single id is accepted: "12" proceeds, while an empty list or two ids leave the
        // association unchanged.
        if (ids.size() != 1) {
            return;
        }

        // 获取id
        String id = (String) ids.get(0);

         // 根据id获取实体,
         Collection associates = EntityManager.getInstance().getEntities(
         entityType, "id", id, this.getPage());

         // 将实体赋值给其关联实体
         Entity associate = (Entity) associates.iterator().next();
         // If no entity has that id, next() above throws NoSuchElementException under the Iterator
         // contract, and the association is not set.
         this.entity.setAssociateEntity(attrName, associate);
        
        
    }

    public void dispose(String name, String selectId) {
    }

    public void dispose(Hashtable params) {
    }

    public String getDefaultValue() {
        return null;
    }
}
