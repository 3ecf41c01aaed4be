/*
 * Contract for table data sources: getDatas takes the request, the page component and a config
 * element, and returns the rows as a List.
 */
package com.telvalia.model.table.datagather;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public interface TableDatasGather {

	/*
	 * 获取table需要的数据，并且处理
	 */
	public List getDatas(HttpServletRequest request,
			HTMLBasicComponent component, Element element);
	
}
