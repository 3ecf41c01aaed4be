package com.telvalia.component.replacer;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 所有的要从属性文件读取的替换工具类都要作为此接口的子类
 * 
 * 
 */
public interface Replacer
{
	//参数：获取从请求中的数据，当前操作的组件，组态元素，返回值为String
	String getParameter(HttpServletRequest request, HTMLBasicComponent component, Element element);
}
