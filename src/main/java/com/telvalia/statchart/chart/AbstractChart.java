/*
 * Base class for chart generators. It holds the parsed config, builds the data source named in it,
 * and reads the shared title and size settings from the chart element. The data source is created
 * in the constructor, so setRequest and setComponent, which pass values on to it, can be called at
 * any time afterwards. ChartComponent calls both before output; subclasses supply output and
 * getName.
 */
package com.telvalia.statchart.chart;

import com.telvalia.statchart.ChartConfigFile;
import com.telvalia.statchart.datasource.AbstractDataSource;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 抽象图形类，所有图表生成的父类
 * 
 */

public abstract class AbstractChart {
	
	/**
	 * Set before createDataSet runs, because that method needs it to find the data source class
	 * and element.
	 */
	protected ChartConfigFile file = null;
	
	//图表用到的数据源
	protected AbstractDataSource dataSet = null;
	
	protected HttpServletRequest request;
	
	protected HTMLBasicComponent component;
	
	/**
	 * 给数据源设java组件
	 * @param component java组件
	 */
	public void setComponent(HTMLBasicComponent component){
		this.component = component;
		dataSet.setComponent(component);
	}
	
	/**
	 * 构造函数
	 *
	 */
    public AbstractChart(ChartConfigFile file){
    	this.file = file;
    	// Runs from the base constructor, before any subclass fields are initialized, so it can
    	// use only file.
    	dataSet = createDataSet();
    }
    
    /**
     * 设置Web Request
     * @param request Web Request
     */
    public void setRequest(HttpServletRequest request){
    	this.request = request;
    	//web request传给数据集
    	dataSet.setRequest(request);
    }
    
    /**
     * 构造图表用到的数据集
     */
    private AbstractDataSource createDataSet(){
    	try{
    		//得到类名
    		String className = file.getDataSourceClassName();
    		
    		// The data source class needs a public no-argument constructor; its config element is
    		// the dataSource element of the same file.
    		AbstractDataSource result = (AbstractDataSource) Class.forName(className).newInstance();
    		result.setConfigElement(file.getDataSourceElement());
    		return result;
    	}catch(Exception e){
    		throw new RuntimeException("创建图表" + file.getName() + "的数据源错误", e);
    	}
    }
	
	/**
	 * 输出图片
	 */
	public abstract void output(OutputStream os);
	
	/**
	 * 返回图片名称
	 */
	public abstract String getName();
	
	/**
	 * 得到标题
	 * @return 标题
	 */
	public String getTitle(){
		//查找名为title的第一个元素，注意必须以chart为根，否则取不到
		Element elem = (Element)file.getChartElement().getElementsByTagName("title").item(0);
		// Returns an empty string when the title has no name attribute, and throws
		// NullPointerException when there is no title element.
		return elem.getAttribute("name");		
	}
	
	/**
	 * 得到宽度
	 * @return 宽度
	 */
	public int getWidth(){
		Element elem = (Element)file.getChartElement().getElementsByTagName("size").item(0);
		String str = elem.getAttribute("width");
		// width must be a plain integer such as 600; an empty or non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(str);
	}
	
	/**
	 * 得到高度
	 * @return 高度
	 */
	public int getHeight(){
		Element elem = (Element)file.getChartElement().getElementsByTagName("size").item(0);
		String str = elem.getAttribute("height");
		// Reads the same first size element as getWidth, so both dimensions must be on one
		// element.
		return Integer.parseInt(str);
	}

}
