/*
 * Shared state for chart axes: the setters inject the config element, request and component, then
 * loadDatas fetches the axis values and getLength reports how many positions the axis has.
 */
package com.telvalia.statchart.datasource.axis;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public abstract class AbstractAxis {
	protected Element configElement = null;
	
	protected HttpServletRequest request;
	
	protected HTMLBasicComponent component;
	
	public void setRequest(HttpServletRequest request){
		this.request = request;
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * Subclasses read their attributes and child elements from this element during loadDatas.
	 */
	public void setElement(Element element) {
		this.configElement = element;
	}

	/**
	 * 得到轴上个数据个数
	 * 
	 * @return
	 */
	public abstract int getLength();
	/**
	 * 根据配置信息查询数据库得到轴数据
	 *
	 */
	public abstract void loadDatas();
}
