package com.telvalia.filter;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 *流程过滤类
 * 
 */
public interface ProcessInstanceFilter {
	/**
	 * 过滤类
	 * @param component  控件对象
	 * @param element    过滤类对应的Element
	 * @param list       结果列表
	 * @param request    请求信息
	 * @return List       返回结果列表
	 */
	public List filter(HTMLBasicComponent component,Element element,List list,HttpServletRequest request);
	

}
