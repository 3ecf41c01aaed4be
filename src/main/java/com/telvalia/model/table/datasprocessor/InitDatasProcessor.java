/*
 * Contract for processors that act on a component's list of gathered table rows for the current
 * request.
 */
package com.telvalia.model.table.datasprocessor;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface InitDatasProcessor {
	void process(HttpServletRequest request,HTMLBasicComponent component, List datas);
}
