/*
 * Contract for processors that need the configuration element as well as the component, and return
 * a single string; ReportMonthProcessor implements it.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Map;

import org.w3c.dom.Element;

@SuppressWarnings("unchecked")
public interface ParameterProcessor {
	public String process(Param param, Map attribures,
			HTMLBasicComponent htmlComponent, Element element)throws NoFitValueException;
}
