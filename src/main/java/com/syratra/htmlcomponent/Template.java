/*
 * Keeps a template's raw bytes and a parsed DOM. The constructor parses once, so malformed XML
 * fails at load time. getDocument hands out deep copies and parses again lazily when the transient
 * document is null after deserialization.
 */
package com.syratra.htmlcomponent;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 页面模板：一个XHTML模板文件的名称和内容。
 * 模板经RMI传给流程设计器，所以保存文件内容，解析出的文档不序列化
 */
public class Template implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	/** 模板文件的原始字节，按文件自身的XML声明解码 */
	private byte[] content;

	private transient Document document = null;

	/**
	 * @param name 模板名称（不带扩展名）
	 * @param content 模板文件内容
	 * @throws Exception 模板不是合法的XML
	 */
	public Template(String name, byte[] content) throws Exception {
		this.name = name;
		this.content = content;
		// Parsing here makes a bad template fail when it is loaded rather than on first use.
		document = parse(content);
	}

	public String getName() {
		return name;
	}

	/**
	 * 每次返回模板文档的一份新副本，页面可以随意修改
	 */
	public synchronized Document getDocument() {
		try {
			if (document == null) {
				document = parse(content);
			}
			// Deep-cloned under the lock, so callers never share or change the cached document.
			return (Document) document.cloneNode(true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 解析模板，不加载外部DTD
	private static Document parse(byte[] content) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off fetching of the external DTD that XHTML declarations point to. The feature
		// name belongs to Xerces-based parsers, and setFeature throws on parsers that do not
		// recognize it.
		factory.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new ByteArrayInputStream(content));
	}
}
