/*
 * Maps names to unit processors and runs conversions by name. The map is built once from
 * "unitprocessor" elements in the document PropertiesService supplies, and each configured class
 * is created by reflection. All callers share one instance.
 */
package com.telvalia.expression.unit;

import com.syratra.PropertiesService;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 单位转换处理工厂类，根据相应的参数返回对应的转换实现类
 *
 */
public class UnitProcessorFactory {

	/**
	 * Filled when the constructor runs for self, so the configuration is read once, at class
	 * initialisation.
	 */
	private Map unitProcessors = load();

	private static UnitProcessorFactory self = new UnitProcessorFactory();

	/**
	 * 获取单例模式的实体
	 * 
	 * @return
	 */
	public static UnitProcessorFactory getInstance() {
		return self;
	}

	private UnitProcessorFactory() {
	}

	/**
	 * 将配置文件中的属性加载到内存中，方便后续的快速加载
	 * @return
	 */
	private Map load() {
		// 属性值保存的位置
		Map result = new HashMap();
		// 加载相应的文件，获取相应的标签
		NodeList nl = PropertiesService.getDocument().getElementsByTagName("unitprocessor");
		// Each element needs a "name" and a "class" attribute naming a class with a no-argument
		// constructor that implements UnitProcessor.
		for (int i = 0; i < nl.getLength(); i++) {
			// 依次获取节点
			Element e = (Element) nl.item(i);
			// 节点属性--名称
			String name = e.getAttribute("name");
			// 节点属性--对应的类
			String cname = e.getAttribute("class");
			// Any failure aborts the whole load with a RuntimeException naming the class, so no
			// partial map is kept.
			try {
				// 使用java的反射原理动态实例化对应的类
				UnitProcessor up = (UnitProcessor) Class.forName(cname).newInstance();
				// A repeated name replaces the processor registered earlier.
				result.put(name, up);
			} catch (InstantiationException e1) {
				throw new RuntimeException("类不可以实例化：" + cname);
			} catch (IllegalAccessException e1) {
				throw new RuntimeException("类不可以访问：" + cname);
			} catch (ClassNotFoundException e1) {
				throw new RuntimeException("类找不到：" + cname);
			}
		}
		return result;
	}

	/**
	 * 处理互相转换的数，将处理过后的值返回，如元转成万元
	 * @param name  xml文件中配置的的名字(key)
	 * @param number
	 * @return
	 */
	public double process(String name, double number) {
		// The name must be one configured in the document, otherwise the lookup yields null.
		UnitProcessor up = (UnitProcessor) unitProcessors.get(name);
		return up.process(number);
	}

}
