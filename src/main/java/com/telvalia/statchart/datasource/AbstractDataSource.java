/*
 * Base class for chart data sources: callers inject the config element, the current request and
 * the component through the setters, then call getDataset, which subclasses build from that shared
 * state.
 */
package com.telvalia.statchart.datasource;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;

import org.jfree.data.Dataset;
import org.w3c.dom.Element;

public abstract class AbstractDataSource {
	// 配置参数
	protected Element configElem = null;

	// 当前请求
	protected HttpServletRequest request;

	//当前组件
	protected HTMLBasicComponent component;

	// 设置组件
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setConfigElement(Element elem) {
		this.configElem = elem;
	}

	/**
	 * Implementations read configElem, request and component, so all three setters must run before
	 * this call.
	 */
	public abstract Dataset getDataset();
}
