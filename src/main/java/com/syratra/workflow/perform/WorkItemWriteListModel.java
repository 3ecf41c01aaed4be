/*
 * Lists the same to-do rows as AllWorkItemWriteListModel but caps the row count at the component's
 * rows attribute.
 */
package com.syratra.workflow.perform;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 待办事宜列表，最多显示组件rows属性指定的行数
 */

public class WorkItemWriteListModel extends AllWorkItemWriteListModel{
    protected int rows;
    
    /**
     * 有多少行
     * @return 返回总行数
     */
    @Override
    public int getRowCount(){
        if(workItems.length<rows)
            return workItems.length;
        return rows;
    }
    @Override
    public void init(HttpServletRequest request) throws Exception{
        super.init(request);
        Element e = component.getElement();
        // A missing or non-numeric rows attribute makes parseInt throw, failing init.
        rows = Integer.parseInt(e.getAttribute("rows"));
    }
}
