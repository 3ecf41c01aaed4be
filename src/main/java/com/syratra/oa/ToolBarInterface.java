package com.syratra.oa;

import java.util.LinkedList;

/**
 *
 * <p>Description:
 *
 * 接口封装工具列表.在获取工具栏列表时，实体可以不继承这个接口，但对外都要传递这个接口.
 * </p>
 *
 */
public interface ToolBarInterface{
	/**
	 * 获取工具栏上的所有Tools列表.
	 * @return
	 */
	LinkedList getTools();
}
