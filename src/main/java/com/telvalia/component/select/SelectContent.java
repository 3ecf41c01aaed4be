package com.telvalia.component.select;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 用于在下拉列表中加载内容，
 * selectcontent="selecttest"
 * <selectcontent name="selecttest" className="com.telvalia.component.SelectContent_Test1"/>
 *
 *
 *
 */
public interface SelectContent
{

	/**
	 * 返回下列表中的元素，选项
	 * @param element 得到组态中的一个元素
	 * @param request 
	 * @return 返回一个列表对象
	 */
	List getSelectItem(Element element, HttpServletRequest request);

}
