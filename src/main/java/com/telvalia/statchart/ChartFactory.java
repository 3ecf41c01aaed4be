/*
 * Singleton that builds a chart object from its configuration. getChart reads the chart directory
 * from the chart/path property, loads the named config file, and creates by reflection the class
 * named in its chart element. Every chart class therefore needs a public constructor that takes a
 * single ChartConfigFile.
 */
package com.telvalia.statchart;

import com.telvalia.statchart.chart.AbstractChart;
import com.syratra.PropertiesService;

import java.lang.reflect.Constructor;

/**
 * 统计图表工厂类
 *
 */
public class ChartFactory {
	
	//自身的实例变量
	private static ChartFactory self = new ChartFactory();
	
	/**
	 * 构造函数
	 *
	 */
	private ChartFactory(){
		
	}
	
	/**
	 * 得到图表工厂的实例
	 * 
	 * @return 图表工厂的实例
	 */
	public static ChartFactory getInstance(){
		return self;
	}
	
	/**
	 * 得到图表目录
	 * @return 图表目录
	 */
	private String getCatalogPath(){
		return PropertiesService.getProperty("chart", "path");
	}
	
	/**
	 * 根据图表名称返回图形生成器
	 * @return 图形生成器
	 */
	public AbstractChart getChart(String chartConfigFileName){
		String path = getCatalogPath();
		// A new config file is read and parsed on each call, so edits to the XML take effect for
		// the next chart built.
		ChartConfigFile ccf = new ChartConfigFile(chartConfigFileName, path);
		return createChart(ccf);
	}
	
	/**
	 * 创建图表
	 */
	@SuppressWarnings("unchecked")
	private AbstractChart createChart(ChartConfigFile ccf){
		try{
			Class[] paramTypes = new Class[1];
			paramTypes[0] = Class.forName("com.telvalia.statchart.ChartConfigFile");
			
			String className = ccf.getChartClass();
			// getConstructor finds only public constructors whose single parameter is exactly this
			// type.
			Constructor constr = Class.forName(className).getConstructor(paramTypes);
			Object[] args = new Object[1];
			args[0] = ccf;
			
			// Any reflective failure, including an exception thrown inside the chart constructor,
			// is rethrown with the chart's name.
			return (AbstractChart) constr.newInstance(args);
		}catch(Exception e){
			throw new RuntimeException("创建图表" + ccf.getName() + "错误", e);
		}
	}

}
