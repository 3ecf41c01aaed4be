/*
 * Keeps one shared registry that maps function names to instances. The registry is built once from
 * every stringfunction element in the properties document, and calls are dispatched by name. The
 * single-value invoke casts the entry to StringFunction. The list invoke casts it to
 * MultiValueFunction, so a name registered to a plain StringFunction throws ClassCastException
 * there.
 */
package com.telvalia.expression.function;

import com.syratra.PropertiesService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 	获得函数
 */
public class StringFunctionFactory {
	private Map funcitons = load();

	private static StringFunctionFactory self = new StringFunctionFactory();

	public static StringFunctionFactory getInstance() {
		return self;
	}

	private StringFunctionFactory() {
	}

	private Map load() {
		Map result = new HashMap();
		NodeList nl = PropertiesService.getDocument().getElementsByTagName(
				"stringfunction");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String name = e.getAttribute("name");
			String cname = e.getAttribute("class");
			StringFunction function;
			try {
				// Each class needs an accessible no-argument constructor. Any reflection failure
				// stops loading with a RuntimeException that names the class.
				function = (StringFunction) Class.forName(cname).newInstance();
			} catch (InstantiationException ex) {
				throw new RuntimeException("函数不可以实例化：" + cname);
			} catch (IllegalAccessException ex) {
				throw new RuntimeException("函数不可以访问：" + cname);
			} catch (ClassNotFoundException ex) {
				throw new RuntimeException("函数类找不到：" + cname);
			}
			// If a name is repeated, the class defined last wins.
			result.put(name, function);
		}
		return result;
	}
	
	// 单属性-》单属性
	public String invoke(String name, String string, List params){
		// An unregistered name yields null here, so the call below throws NullPointerException.
		StringFunction function = (StringFunction)funcitons.get(name);
		return function.invoke(string, params);
	}
	// 多属性-》多属性
	public Collection invoke(String name, List params){
		MultiValueFunction function = (MultiValueFunction)funcitons.get(name);
		return function.invoke(params);
	}
}
