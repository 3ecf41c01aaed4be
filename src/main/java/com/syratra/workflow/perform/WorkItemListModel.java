/*
 * Limits the work-item list inherited from AllWorkItemListModel to a configured number of rows.
 * The limit is read from the "rows" attribute of the component's element during init.
 */
package com.syratra.workflow.perform;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 为流程的待办事宜显示提供的数据模型<br>
 * 这里处理的是未阅读的数据封装
 *
 */
public class WorkItemListModel
	extends AllWorkItemListModel
{
	protected int rows;

	public WorkItemListModel()
	{
	}

	@Override
	public int getRowCount()
	{
		// Returns the smaller of the item count and rows. For example, 12 items with rows=5 gives
		// 5, and 3 items gives 3.
		if(workItems.length<rows)
			return workItems.length;
		return rows;
	}

	@Override
	public void init(HttpServletRequest request) throws Exception
	{
	    super.init(request);
	    Element e=component.getElement();
	    // init must run before getRowCount; until then rows is 0 and no rows are reported.
	    rows=Integer.parseInt(e.getAttribute("rows"));
	}
}
