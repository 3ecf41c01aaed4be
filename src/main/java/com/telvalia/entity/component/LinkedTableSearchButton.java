/*
 * Fills the #parentid# placeholder in the button's onclick. It uses the id of the first entity of
 * the configured parententitytype whose parentid matches the parentid attribute of the form's
 * entity.
 */
package com.telvalia.entity.component;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.ReplacableParameterComponent;

import java.util.LinkedList;

import org.w3c.dom.Element;

public class LinkedTableSearchButton extends ReplacableParameterComponent {
    public LinkedTableSearchButton(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    public void updateElement() {
        Entity entity = (Entity) this.getParent().getModel();
        // 获取残余产品实体ID
        String parentid = (String) entity.getAttributes().get("parentid");
        Element element = this.getElement();
        // 获取父实体类型, 即产品类别
        String parentEntityType = element.getAttribute("parententitytype");
        // 寻找相应残余产品类别的所有实体(所有残余产品类别)
        LinkedList list = EntityManager.getInstance().getEntities(
                parentEntityType, "parentid", parentid);
        // With no match, the onclick keeps its literal #parentid# placeholder.
        if (list.isEmpty()) {
            return;
        }
        // When several entities share the parentid, only the first one in the list is used.
        Entity ent = (Entity) list.getFirst();
        String tableParentID = ent.getID();
        String onclick = element.getAttribute("onclick");
        onclick = onclick.replaceAll("#parentid#", tableParentID);
        element.setAttribute("onclick", onclick);
    }
}
