/*
 * Runs one configured action on every row of a table's data, using a single ActionFactory built
 * for the component.
 */
package com.telvalia.model.table.datasprocessor;

import com.telvalia.mvc.event.ActionFactory;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CallActionDatasProcessor implements InitDatasProcessor {

	@Override
	public void process(HttpServletRequest request,
			HTMLBasicComponent component, List datas) {
		String action = component.getElement().getAttribute("action");
		ActionFactory af = new ActionFactory(component);
		Iterator iter = datas.iterator();
		while(iter.hasNext()){
			// Each row must be a Map, and every row gets the same action named by the component's
			// action attribute.
			Map data = (Map)iter.next();
			af.doAction(action, request, data);
		}
	}

}
