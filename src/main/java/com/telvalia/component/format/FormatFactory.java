/*
 * Runs a configured chain of formatters over strings. The single instance is built at class
 * initialisation from each formatter element in the PropertiesService document, keeping document
 * order. The instance method feeds each formatter's output to the next. The static method applies
 * that chain to every fieldtype field, rewriting the map in place.
 */
package com.telvalia.component.format;

import com.syratra.ExtendElement;
import com.syratra.PropertiesService;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormatFactory {

	// 所有的格式化器
	private List formats;

	// 默认唯一实例
	private static FormatFactory self = new FormatFactory();

	// 获取实例
	public static FormatFactory getInstance() {
		return self;
	}

	private FormatFactory() {
		formats = load();
	}

	// 加载配置文件
	private List load() {
		List result = new LinkedList();
		NodeList nl = PropertiesService.getDocument().getElementsByTagName("formatter");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String cname = e.getAttribute("class");
			// Each class needs an accessible no-argument constructor. The three reflection
			// failures are rethrown as RuntimeException, which, because this runs during static
			// initialisation, surfaces as ExceptionInInitializerError.
			try {
				Formatter form = (Formatter) Class.forName(cname)
						.newInstance();
				result.add(form);
			} catch (InstantiationException ex) {
				throw new RuntimeException("不可以实例化：" + cname);
			} catch (IllegalAccessException ex) {
				throw new RuntimeException("不可以访问：" + cname);
			} catch (ClassNotFoundException ex) {
				throw new RuntimeException("类找不到：" + cname);
			}
		}
		return result;
	}

	/**
	 * 对string格式化
	 * 
	 * @param string
	 *            被格式化的字符串
	 * @param config
	 *            格式化的配置
	 */
	public String format(String string, Element config) {
		String s = string;
		for (Iterator iter = formats.iterator(); iter.hasNext();) {
			Formatter f = (Formatter) iter.next();
			s = f.format(s, config);
		}
		return s;
	}

	/**
	 * 把属性值格式化
	 * 
	 * @param form		被格式化的表单
	 * @param map			存储原始数据的哈希表
	 */
	public static void format(Element form, Map map) {
		for (Iterator iter = ExtendElement.findElementsOfAttr(form, "fieldtype").iterator(); iter.hasNext();) {
			Element e = (Element) iter.next();
			String name = e.getAttribute("name");
			String value = (String) map.get(name);
			// Fields whose name has no entry in the map are skipped, so no keys are added.
			if (value == null)
				continue;
			value = getInstance().format(value, e);
			map.put(name, value);
		}
	}

}
