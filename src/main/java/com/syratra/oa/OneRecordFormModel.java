/*
 * Reads a form's submitted fields and, under one condition, empties a database table. service
 * takes the table name from the form element's name attribute and collects the request values of
 * the form's deal elements. It deletes every row of that table when an initial password within the
 * form's length limits is supplied and the table exists. updateAttributes only delegates to the
 * parent, and setIsUpdate ignores its argument.
 */
package com.syratra.oa;

import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLDBFormModel;
import com.syratra.htmlcomponent.HTMLFormComponent;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 表单组件控制实现类
 * 将表单中的数据自动保存到数据表里
 */
public class OneRecordFormModel extends HTMLDBFormModel {

    public void service(HttpServletRequest request,
                        HttpServletResponse response) throws Exception {

        // A parentID that is already set is kept; the request parameter is only a fallback.
        if (parentID == null) {
            parentID = request.getParameter("parentid");
        }
        tableName = component.getElement().getAttribute("name");

        Hashtable hashtable = new Hashtable();
        LinkedList deals = ((HTMLFormComponent) component).getDealElements();
        for (int i = 0; i < deals.size(); i++) {
            Element dealElement = (Element) deals.get(i);
            String objectName = dealElement.getAttribute("name");
            if (objectName == null)
                throw new Exception("要处理的元素缺少名称");
            // Parameters are looked up by the lower-cased element name but stored under the name
            // as written; empty values are kept and absent ones skipped.
            String objectValue = request.getParameter(objectName.toLowerCase());
            if (objectValue != null) {
                hashtable.put(objectName, objectValue);
            }
        }

        //删除所有数据时
        String pass = (String) hashtable.get("f_initpass");
        String minLeng = (String) hashtable.get("f_minleng");
        String maxLeng = (String) hashtable.get("f_maxleng");

        // All rows are deleted only when f_initpass, f_minleng and f_maxleng are non-empty and the
        // password length lies within the bounds inclusive, e.g. bounds 6 and 12 with an
        // 8-character password. A non-numeric bound makes parseInt throw.
        if (pass != null && !pass.equals("") && minLeng != null && !minLeng.equals("")
                && maxLeng != null && !maxLeng.equals("") &&
                pass.length() >= Integer.parseInt(minLeng) &&
                pass.length() <= Integer.parseInt(maxLeng) &&
                DBTools.isTableExist(tableName)) {
            String sql = "delete from " + tableName;
            DBTools.excuteUpdate(sql);
        }
    }

    public void updateAttributes(Hashtable ht) throws Exception {
        super.updateAttributes(ht);
    }

    public void setIsUpdate(boolean isUpdate) {
    }
}
