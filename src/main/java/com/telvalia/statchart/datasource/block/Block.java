/*
 * Abstract base for chart blocks. A caller injects the config element, request and component
 * through the setters, then calls getDatas, which each subclass implements to return the block's
 * name-to-value map.
 */
package com.telvalia.statchart.datasource.block;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 形状块，这是一个抽象类，不同形状的块采取不同的子类实现
 *
 */
public abstract class Block {
	
	/**
	 * 子类可以直接使用配置文件节点对象
	 */
	protected Element configElement=null;
	
	/**
	 * Request passed on to queries for parameter substitution; it stays null until setRequest is
	 * called.
	 */
	protected HttpServletRequest request;
	
	protected HTMLBasicComponent component;
	/**
	 * 设置request
	 * @param request
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * 设置调用组件
	 * @param component
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}
	
	/**
	 * 注入配置文件节点对象
	 * @param elem
	 */
	public void setConfigElement(Element elem){
		configElement=elem;
	}
	
	/**
	 * 获得块的数据
	 * @return
	 */
	public abstract Map getDatas();
	
}
