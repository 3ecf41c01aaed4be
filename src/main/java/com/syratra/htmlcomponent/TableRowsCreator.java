package com.syratra.htmlcomponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 计算分页表格每页的行数，由表格元素的tablerowscreator属性指定实现类
 */
public interface TableRowsCreator {
	/**
	 * 返回每页行数，无法计算时抛出异常，表格改用rowcount属性
	 */
	public int getRowsOfPage(HttpServletRequest req, Element e)
			throws TableRowsCreateException;
}
