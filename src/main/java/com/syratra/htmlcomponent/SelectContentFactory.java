/*
 * Singleton that looks up a select element's selectcontent name among the selectcontent entries of
 * the properties document and lets the configured class supply the options. getOptions always
 * returns a fresh list, which is empty when the attribute is absent.
 */
package com.syratra.htmlcomponent;

import com.syratra.PropertiesService;
import com.telvalia.component.select.SelectContent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 下拉列表内容工厂。元素有selectcontent="名称"时，由属性文件中
 * <selectcontent name="名称" className="实现SelectContent的类"/>
 * 指定的类给出选项
 */
public class SelectContentFactory {
	private static SelectContentFactory self = new SelectContentFactory();

	private SelectContentFactory() {
	}

	public static SelectContentFactory getInstance() {
		return self;
	}

	/**
	 * 返回select元素的选项；元素没有selectcontent属性时返回空列表，由调用者使用模型的选项
	 * 
	 * @param select 下拉列表元素
	 * @param req 请求
	 * @param attributes 表单属性
	 * @return 可修改的选项列表
	 */
	public List getOptions(Element select, HttpServletRequest req, Map attributes) {
		List result = new LinkedList();
		String name = select.getAttribute("selectcontent");
		if (name.equals("")) {
			return result;
		}
		// Copied into a new list, so the caller can modify the result without touching the list
		// the content class returned.
		result.addAll(getSelectContent(name).getSelectItem(select, req));
		return result;
	}

	private SelectContent getSelectContent(String name) {
		NodeList list = PropertiesService.getDocument().getElementsByTagName(
				"selectcontent");
		// The first entry with a matching name wins, and later entries with the same name are
		// ignored.
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if (e.getAttribute("name").equals(name)) {
				try {
					// A new instance is created on every call, so the class needs a public
					// no-argument constructor and its instances are never reused between calls.
					return (SelectContent) Class.forName(
							e.getAttribute("className")).newInstance();
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		}
		throw new RuntimeException("属性文件中没有下拉列表内容：" + name);
	}
}
