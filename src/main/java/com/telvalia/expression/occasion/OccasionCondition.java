package com.telvalia.expression.occasion;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Map;

import org.w3c.dom.Element;

/**
 	什么时候更新根节点表达式
 */
public interface OccasionCondition {
	/**
	 	是否符合条件
	 @param atts 属性map
	 @param name 属性名
	 @param elem 模板元素
	 @param component 组件
	 @return 是否符合
	 */
	public boolean isFit(Map atts, String name, Element elem,
			HTMLBasicComponent component);
}
