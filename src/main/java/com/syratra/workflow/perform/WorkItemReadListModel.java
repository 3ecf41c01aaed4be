/*
 * Same row limit as WorkItemListModel, applied to the read-items list inherited from
 * AllWorkItemReadListModel, with "rows" taken from the component's element.
 */
package com.syratra.workflow.perform;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 为流程的待办事宜显示提供的数据模型<br>
 * 这里处理的是已阅读数据进行封装
 *
 */
public class WorkItemReadListModel extends AllWorkItemReadListModel
{
	protected int rows;

	public WorkItemReadListModel()
	{
	}
	@Override
	public int getRowCount()
	{
		// Returns the smaller of the item count and rows. For example, 8 items with rows=10 gives
		// 8.
		if(workItems.length<rows)
			return workItems.length;
		return rows;
	}
	@Override
	public void init(HttpServletRequest request) throws Exception
	{
	    super.init(request);
	    Element e=component.getElement();
	    // Integer.parseInt throws NumberFormatException when "rows" is absent or not numeric, so
	    // the element must carry it.
	    rows=Integer.parseInt(e.getAttribute("rows"));
	}
}
