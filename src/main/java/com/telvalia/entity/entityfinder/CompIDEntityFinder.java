/*
 * Resolves an entity from the component that ComponentHelper locates from the request, not from
 * the component argument; that component's model is cast to AdvancedSimpleEntity and passed with
 * the configuration element to ComponentHelper.getEntity.
 */
package com.telvalia.entity.entityfinder;

import com.syratra.Entity;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.util.ComponentHelper;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class CompIDEntityFinder implements EntityFinder {
    public Entity getEntity(HttpServletRequest request, Element element,
                            HTMLBasicComponent component) {
        //根据请求获取组态
        HTMLBasicComponent comp = ComponentHelper.getComponent(request);
        //获取该组态的model
        AdvancedSimpleEntity model = (AdvancedSimpleEntity) comp.getModel();
        //获取model对应的entity
        return ComponentHelper.getEntity(element, model);
    }
}
