/*
 * Builds one shared table from replacer name to Replacer instance. It does this once, during class
 * initialisation, by reading every "replacer" element of the properties document and instantiating
 * the class named in its className attribute. Callers then look up replacers by name through
 * getInstance().getReplacer.
 */
package com.telvalia.component.replacer;

import com.syratra.PropertiesService;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 从属性文件加载所有replacer,注意，如果添加两个相同名字的replacer，后面的会覆掉前面的。
 * 
 * 
 * 
 */
public class ReplacerFactory
{
	/**
	 * 创建单例replacer工厂
	 */
	private static ReplacerFactory self = new ReplacerFactory();

	/**
	 * 存放所有replacer
	 */
	private Map replacers = new HashMap();

	/**
	 * 得到单例replacer工厂
	 * 
	 * @return replacer工厂
	 */
	public static ReplacerFactory getInstance()
	{
		return self;
	}

	private ReplacerFactory()
	{
		// Loading runs inside the private constructor, so the static field initialiser has filled
		// the map before getInstance can hand it out.
		load();
	}

	@SuppressWarnings("unchecked")
	private void load()
	{
		try
		{
			NodeList list = PropertiesService.getDocument()
					.getElementsByTagName("replacer");
			for (int i = 0; i < list.getLength(); i++)
			{
				Element element = (Element) list.item(i);
				String tag = element.getAttribute("name");
				String className = element.getAttribute("className");
				Replacer processor = (Replacer) Class.forName(className)
						.newInstance();
				replacers.put(tag, processor);
			}
		}
		catch (Exception e)
		{
			// Any failure is rethrown unchecked, which aborts class initialisation. Failures
			// include a missing class, no accessible no-argument constructor, or a class that is
			// not a Replacer.
			throw new RuntimeException(e);
		}
	}

	public Replacer getReplacer(String replacerName)
	{
		// Returns null for a name that no replacer element declared.
		return (Replacer) replacers.get(replacerName);
	}

}
