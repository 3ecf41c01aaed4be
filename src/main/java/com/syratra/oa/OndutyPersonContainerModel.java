/*
 * Backs the on-duty schedule list and keeps the f_serialnumber attributes of its entries
 * consecutive. init records the elementname parameter. service first handles an action parameter,
 * delete or selected, and only then hands over to the parent model's service. Deleting lowers the
 * serial numbers of the entries after the removed one before deleting it. Selecting sends a script
 * to the page that passes the chosen names to setSelectResult and closes the window.
 * updatePageElement writes the last entry's serial number into the value of the maxnumber element.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.StringTool;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 这个model是OA中“值班表”显示的为容器的一个实例
 */

public class OndutyPersonContainerModel extends EntityContainerModel {
    private String elemName = "";

    public OndutyPersonContainerModel() {
    }

    public void init(HttpServletRequest request) throws Exception {
        super.init(request);
        elemName = request.getParameter("elementname");
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String action = request.getParameter("action");
        if (action != null && action.equals("delete")) {
            String selectedId = request.getParameter("selectedid");
            // Renumbering uses the entity's position in datas, so it is done before the entity is
            // deleted.
            Entity entity = (Entity) EntityManager.getInstance().getObject(selectedId);
            updateOtherEntitiesNumber(entity);
            entity.delete();
        } else if (action != null && action.equals("selected")) {
            String result = request.getParameter("selectedresult");
            // 设置返回值给打开此窗口的父窗口
            setSelectValueToOpenerElem(result);
        }
        super.service(request, response);
    }

    // 将打开此窗口的窗口中对应元素的值设为选中的名称
    private void setSelectValueToOpenerElem(String result) {
        String value = getSelectedName(result);
        // Both strings are escaped before being placed inside single-quoted JavaScript arguments,
        // so quotes or line breaks in a name cannot end the string early.
        component.getPage().showMessage("setSelectResult('" + escapeJsString(elemName) + "','" + escapeJsString(value) + "');window.close();");
    }

    /**
     * Replaces backslash, both quote kinds, angle brackets, ampersand, control characters and the
     * two Unicode line separators with a backslash-u escape padded to four hex digits. For
     * example, an apostrophe (0x27) gives hex 27 and is written as a backslash followed by u0027.
     * A null argument becomes the text null through String.valueOf.
     */
    private static String escapeJsString(String s) {
        String str = String.valueOf(s);
        StringBuffer sb = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Turns a selection string into names. Tools.stringToLinkedList splits it into ids, each
     * entity's name is appended with a trailing comma, and the last comma is cut, so ids a and b
     * named X and Y give X,Y. An empty list yields an empty string.
     */
    private String getSelectedName(String selectId) {
        String result = "";
        LinkedList ids = Tools.stringToLinkedList(selectId);
        Iterator iter = ids.iterator();
        while (iter.hasNext()) {
            String id = (String) iter.next();
            Entity entity = (Entity) EntityManager.getInstance().getObject(id);
            result += (String) entity.getAttributes().get("name") + ",";
        }
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Lowers by one the serial number of every entry after the given one in datas and saves each
     * with update, e.g. with 1,2,3,4, deleting 2 turns 3 and 4 into 2 and 3. If the entity is not
     * in datas, indexOf gives -1 and every entry is lowered.
     */
    private void updateOtherEntitiesNumber(Entity entity) throws Exception {
        int index = datas.indexOf(entity);
        for (int i = index + 1; i < datas.size(); i++) {
            Entity e = (Entity) datas.get(i);
            String serialNumber = (String) e.getAttributes().get("f_serialnumber");
            int num = StringTool.stringToInt(serialNumber);
            String newSerialNum = StringTool.intToString(num - 1);
            e.getAttributes().put("f_serialnumber", newSerialNum);
            e.update();
        }
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {
        setAddLastButtonParam();
    }

    private void setAddLastButtonParam() {
        String number = getMaxSerialNumber();
        LinkedList elems = ExtendElement.findElements(component.getElement(), "name", "maxnumber");
        if (elems.size() > 0) {
            Element elem = (Element) elems.get(0);
            elem.setAttribute("value", number);
        }
    }

    /**
     * Takes the last entry in datas as the highest serial number, so datas is expected to be in
     * serial order; an empty list gives 0.
     */
    private String getMaxSerialNumber() {
        if (datas.size() == 0) {
            return "0";
        }
        Entity entity = (Entity) datas.getLast();
        return (String) entity.getAttributes().get("f_serialnumber");
    }

}
