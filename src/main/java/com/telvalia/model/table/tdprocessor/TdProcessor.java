/*
 * Contract for building a table cell's contents from the row attributes and the owning component.
 */
package com.telvalia.model.table.tdprocessor;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * 单元格内容生成
 *
 */
public interface TdProcessor {
	void process(Element element, Map attributes, HTMLBasicComponent component);
}
