/*
 * Parses an XML document from a classpath resource once, at construction, and answers attribute
 * lookups against it by tag name. The two-argument getProperty needs exactly one element with the
 * tag. The String-default form turns that method's PropertiesNotFoundException into the default.
 * The int form and getElement pick the n-th match from zero and throw a checked Exception instead.
 * getPropertyForInvestment reads the first match and returns "" rather than failing. getDocument
 * hands out the same parsed Document, so edits to it show in every later lookup.
 */
package com.syratra;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 类PropertiesFile功能描述：从xml文件中读取需要的数据.
 * 
 */
public class PropertiesFile {
	/**
	 * Set only by the constructor, so it is non-null once construction succeeds.
	 */
	private Document document = null;
	private File file;

	/**
	 * Reads fileName through the context class loader, so it names a classpath resource, not a
	 * file-system path; a leading "/" is dropped, as class loaders take no absolute names. getFile
	 * answers the file the resource was read from (null inside a jar).
	 */
	public PropertiesFile(String fileName) throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// A missing resource yields a null stream, which parse rejects, so construction fails.
		InputStream is = loader.getResourceAsStream(fileName.replaceFirst("^/", ""));
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		document = builder.parse(is);
		java.net.URL url = loader.getResource(fileName.replaceFirst("^/", ""));
		if (url.getProtocol().equals("file"))
			file = new File(url.toURI());
	}

	/**
	 * 取得xml中元素的属性值;
	 * 如果标签名称为objName的元素存在并唯一，并且该元素具有名称为propertyName的属性。
	 * 如果上述条件成立，读取该元素的propertyName属性值，并换成String类型
	 * 返回
	 * 否则
	 * 抛出PropertiesNotFoundException
	 */
	public String getProperty(String objName, String propertyName) {
		NodeList nl = document.getElementsByTagName(objName);
		// Zero matches and two or more matches both throw; with two <rmi> elements, any rmi lookup
		// fails even when the attribute is present.
		if (nl.getLength() != 1)
			throw new PropertiesNotFoundException(objName, propertyName);
		Element e = (Element) nl.item(0);
		// getAttribute returns "" for an absent attribute, so this test is what tells missing
		// apart from empty.
		if (e.hasAttribute(propertyName)) {
			return e.getAttribute(propertyName);
		} else {
			throw new PropertiesNotFoundException(objName, propertyName);
		}
	}

	/**
	 * Only the not-found cases fall back: getProperty("a", "b", "x") returns "x" when no single
	 * <a> has b, and an empty value is still returned as "".
	 */
	public String getProperty(String objName, String propertyName, String init) {
		try {
			return getProperty(objName, propertyName);
		} catch (PropertiesNotFoundException e) {
			return init;
		}
	}

	/**
	 * 取得xml中元素的属性值;
	 * 如果标签名称为objName的元素存在并从零开始排序为n，并且该元素具有名称为propertyName的属性。
	 * 如果上述条件成立，读取该元素的propertyName属性值，并换成String类型
	 * 返回
	 * 否则
	 * 抛出Exception
	 */
	public String getProperty(String objName, String propertyName, int postion) throws Exception {
		Element e = getElement(objName, postion);
		if (e.hasAttribute(propertyName)) {
			return e.getAttribute(propertyName);
		} else {
			throw new Exception("属性文件错误" + objName + "的属性" + propertyName + "不存在");
		}
	}

	public Element getElement(String objName, int postion) throws Exception {
		NodeList nl = document.getElementsByTagName(objName);
		// With 2 matches, positions 0 and 1 succeed and 2 throws; a negative position passes this
		// check, item gives null, and null is returned.
		if (nl.getLength() <= postion) {
			throw new Exception("属性文件错误" + objName + "没有第" + postion + "项");
		} else {
			return (Element) nl.item(postion);
		}
	}

	public String getPropertyForInvestment(String objName, String propertyName) throws Exception {
		String result = "";
		NodeList nl = document.getElementsByTagName(objName);
		// Extra matches are ignored here and the first one wins; a missing tag or attribute leaves
		// result as "".
		if (nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			if (e.hasAttribute(propertyName))
				result = e.getAttribute(propertyName);
		}
		return result;
	}

	public Document getDocument() {
		return document;
	}

	public File getFile() {
		return file;
	}
}
