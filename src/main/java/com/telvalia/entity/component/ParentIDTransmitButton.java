/*
 * Replaces every #parentid# in the button's onclick with the id of the form's model entity, after
 * the base class has updated the element. This way the page the click opens receives that id.
 */
package com.telvalia.entity.component;

import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import org.w3c.dom.Element;

/**
 * 此类作为模板回填按钮或其他按钮onclick时向其他页面传实体父实体的ID用
 */
public class ParentIDTransmitButton extends HTMLBasicComponent {
    public ParentIDTransmitButton(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    protected void updateElement() throws Exception {
        super.updateElement();
        Entity entity = (Entity) this.getParent().getModel();
        String id = entity.getID();
        Element element = this.getElement();
        String onclick = element.getAttribute("onclick");
        onclick = onclick.replaceAll("#parentid#", id);
        element.setAttribute("onclick", onclick);
    }
}
