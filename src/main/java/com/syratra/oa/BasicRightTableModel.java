/*
 * Builds a table in which cells and buttons are kept only when the logged-in user holds the
 * matching right on a resource. init loads the resource named by parentID and fills rightsType
 * from LicensePolicyTool. modifyCellValue and updatePageElement then test each element's righttype
 * attribute against that list. init must run first: before it, rightsType is empty and no
 * right-tagged cell or button matches.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.resource.Resource;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/******************************************************
* Title:        基本的权限表格。
* Description:
******************************************************/

public class BasicRightTableModel extends HTMLBasicTableModelAdapter {
    protected Resource resource = null;    // 资源
    /**
     * Filled by addAll, so a second init on the same instance appends the rights again; contains()
     * is unaffected by the duplicates.
     */
    private LinkedList rightsType = new LinkedList();    // 拥有的权限类型


    public void init(HttpServletRequest request) throws Exception {
        super.init(request);
        resource = (Resource) EntityManager.getInstance().getObject(parentID);
        // 得到对应的权限类型
        rightsType.addAll(LicensePolicyTool.getRightType(loginUser, resource));
    }


    /**
     * Columns TDPosition.x through TDPosition.y inclusive are data columns, and replace gets a
     * zero-based offset: with x=2, col=3 passes field index 1. For any other cell, DOM
     * getAttribute returns "" when righttype is absent, so such a cell is kept only if the right
     * list itself contains an empty string.
     */
    public void modifyCellValue(Element td, Document doc, int row, int col) { // 根据权限类型，决定是否显示。
        try {
            Entity entity = getOneRow(row);

            // 要转化的列。
            if ( (col >= TDPosition.x) && (col <= TDPosition.y)) {
                // 放入对应的字段内容。
                replace(entity, col - TDPosition.x, td, doc);
            } else {
                // 不是要转化的列，进行其他判断替换。
                String righttype = td.getAttribute("righttype");
                if (rightsType.contains(righttype)) {
                    // 可以存在，改成新表格元素的方式。
                    replaceTD(td, entity);
                } else {
                    // 不存在，删除其下的元素。
                    ExtendElement.removeChilds(td);
                }
            }
        } catch (Exception e) {
            // A failing cell is printed and skipped, so the rest of the table still renders.
            e.printStackTrace();
        }
    }


    // 根据权限类型决定是否显示。
    public void updatePageElement(HTMLBasicComponent c) throws Exception {
        // 循环表格，删除不该出现的按钮。
        LinkedList ls = ExtendElement.findElements(component.getElement(), "rightbutton",
            "rightbutton");
        if (ls.size() > 0) {
            for (Iterator iter = ls.iterator(); iter.hasNext(); ) {
                // The elements are collected into a LinkedList beforehand, so removing them from
                // the DOM does not disturb this iteration.
                Element rb = (Element) iter.next();
                // 判断该权限与相应权限。
                String righttype = rb.getAttribute("righttype");
                if (!rightsType.contains(righttype)) {
                    // 没有该权限，从父结点中删除按钮。
                    rb.getParentNode().removeChild(rb);
                }
            }
        }

        // 全选按钮。
        ls = ExtendElement.findElements(component.getElement(), "allcheck", "allcheck");
        if (ls.size() > 0) {
            // Only the first allcheck element is tested. Its children are emptied rather than the
            // element removed, so the surrounding cell stays in the layout.
            Element allcheck = (Element) ls.get(0);
            String righttype = allcheck.getAttribute("righttype");
            if (!rightsType.contains(righttype)) {
                ExtendElement.removeChilds(allcheck);
            }
        }
    }

}
