/*
 * Loads one chart's XML configuration from the servlet context and gives access to its chart and
 * dataSource elements. The constructor reads <path><name>.xml as a context resource and parses it
 * at once, so a missing or malformed file fails during construction with a RuntimeException naming
 * the chart. Every lookup takes the first matching element in document order.
 */
package com.telvalia.statchart;

import com.syratra.listener.ContextListener;

import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 每个图表的配置文件
 *
 */
public class ChartConfigFile {
	private Document document = null;	//图表配置文件对应的文档
	
	private String name = "";
	
	/**
	 * 构造函数，指定图表名及配置文件目录
	 * @param name 图表名称
	 * @param path 配置文件目录
	 */
	public ChartConfigFile(String name, String path) {
		// name is set before parsing so that the error message in getDocuemnt can include it.
		this.name = name;
		ServletContext context = ContextListener.getContext();
		// path is joined directly to the name, so it must end with a separator; e.g. path /chart/
		// and name sales read /chart/sales.xml.
		InputStream is = context.getResourceAsStream(path + name.concat(".xml"));
		document = getDocuemnt(is);
	}
	
	/**
	 * 得到图表配置文件的DOM文档
	 * 
	 * @return 图表配置文件的DOM文档
	 */
	private Document getDocuemnt(InputStream is) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// A missing resource gives a null stream, which makes parse throw; the catch below
			// wraps that error.
			return builder.parse(is); // 读取xml文件
		} catch (Exception e) {
			throw new RuntimeException("解析图表文件" + name + "异常", e);
		}
	}
	
	/**
	 * 返回图表名称
	 * @return 图表名称
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 得到图表类名
	 * @return 图表类名
	 */
	public String getChartClass(){
		// item(0) returns null when there is no chart element, and the cast result then throws
		// NullPointerException here.
		Element elem = (Element)document.getElementsByTagName("chart").item(0);
		return elem.getAttribute("class");
	}
	
	/**
	 * 得到数据源类名
	 * @return 数据源类名
	 */
	public String getDataSourceClassName(){
		// A missing class attribute comes back as an empty string, not null, which then fails when
		// the data source class is loaded.
		return getDataSourceElement().getAttribute("class");
	}
	
	/**
	 * 得到图表元素
	 * 
	 * @return 图表元素
	 */
	public Element getChartElement(){
		return (Element)document.getElementsByTagName("chart").item(0);
	}
	
	/**
	 * 得到数据部分元素
	 * 
	 * @return 数据部分元素
	 */
	public Element getDataSourceElement(){
		return (Element)document.getElementsByTagName("dataSource").item(0);
	}

}
