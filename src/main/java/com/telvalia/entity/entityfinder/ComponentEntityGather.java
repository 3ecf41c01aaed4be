/*
 * Returns the model of the component named by the request's compid parameter, cast directly to
 * Entity, without reading the configuration element or using the component argument.
 */
package com.telvalia.entity.entityfinder;

import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 利用组态保存的entity
 */
public class ComponentEntityGather implements EntityFinder {
    public Entity getEntity(HttpServletRequest request, Element element, HTMLBasicComponent component) {
        //获取组态id
        String compid = request.getParameter("compid");
        //获取组态
        HTMLBasicComponent comp = HTMLBasicComponent.getComponentByID(request,
                compid);
        //获取组态的model（组态的entity）
        return (Entity) comp.getModel();
    }
}
