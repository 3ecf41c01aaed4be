/*
 * Resolves a component's entity from its parent: the parent component's model is cast to
 * AdvancedSimpleEntity and passed with the configuration element to ComponentHelper.getEntity, and
 * the request is never read.
 */
package com.telvalia.entity.entityfinder;

import com.syratra.Entity;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.util.ComponentHelper;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 通过component的parent属性来获取entity
 */
public class AttributeEntityFinder implements EntityFinder {
    /**
     * Needs a parent component whose model is an AdvancedSimpleEntity, or the cast or dereference
     * throws.
     */
    public Entity getEntity(HttpServletRequest request, Element element,
                            HTMLBasicComponent component) {
        //获取当前组态父节点的详细组态
        AdvancedSimpleEntity model = (AdvancedSimpleEntity) component.getParent()
                .getModel();
        //获取当前组态父节点对应的entity
        return ComponentHelper.getEntity(element, model);
    }
}
