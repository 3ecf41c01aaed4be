/*
 * Fills one row of the on-duty schedule. initParam looks up the entity by the id in the
 * container's params. updateElement copies its f_serialnumber and name attributes into the first
 * serialnumber and personname elements and patches the chooserim button. initParam must run first,
 * since updateElement reads the entity without a null check.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 这个Bean是OA中“值班安排表”的一个容器的实例的显示
 */

public class OndutyPersonComponent extends HTMLBasicComponent implements
        ContainerParam {
    private Entity entity = null;

    public OndutyPersonComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    public void initParam(HttpServletRequest request, HashMap params) {
        String id = (String) params.get("id");
        entity = (Entity) EntityManager.getInstance().getObject(id);
    }

    protected void updateElement() throws Exception {
        // 更新显示元素
        String number = (String) entity.getAttributes().get("f_serialnumber");
        String name = (String) entity.getAttributes().get("name");
        replaceElemContext("serialnumber", number);
        replaceElemContext("personname", name);
        replaceButton((String) entity.getAttributes().get("f_serialnumber"),
                entity.getID());
    }

    /**
     * Substitutes every #number# and #id# in the first chooserim button's onclick, e.g.
     * choose('#number#','#id#') with number 3 and id a1 becomes choose('3','a1'). Without such a
     * button nothing changes.
     */
    private void replaceButton(String number, String id) {
        LinkedList buttons = ExtendElement.findElements(element, "name",
                "chooserim");
        if (buttons.size() > 0) {
            Element button = (Element) buttons.get(0);
            String onclick = button.getAttribute("onclick");
            onclick = onclick.replaceAll("#number#", number);
            onclick = onclick.replaceAll("#id#", id);
            button.setAttribute("onclick", onclick);
        }
    }

    /**
     * Only the first element with the given tag name is filled; if none exists the call does
     * nothing.
     */
    private void replaceElemContext(String elemName, String context) {
        NodeList elems = element.getElementsByTagName(elemName);
        if (elems.getLength() > 0) {
            Element elem = (Element) elems.item(0);
            ExtendElement.replaceElementContext(elem, context);
        }
    }
}
