/*
 * Draws a vertical line chart with JFreeChart from the data source's category dataset and writes
 * it as PNG to the given stream. The title, axis labels and pixel size are all read from the chart
 * element of the config.
 */
package com.telvalia.statchart.chart;

import com.telvalia.statchart.ChartConfigFile;

import java.io.IOException;
import java.io.OutputStream;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.CategoryDataset;
import org.w3c.dom.Element;

/**
 * Line图表生成器
 *
 * 
 */
public class LineChart extends AbstractChart {
    
	/**
	 * 构造函数
	 */
    public LineChart(ChartConfigFile file){
    	super(file);
    }
	
	/**
	 * 返回图表名称
	 * @return 图表名称
	 */
	public String getName(){
		// e.g. title Visits gives Visits.png; the title must exist, or getTitle throws.
		return this.getTitle() + ".png";
	}

	/* （非 Javadoc）
	 * @see com.telvalia.statchart.chart.AbstractChart#output(java.io.OutputStream)
	 */
	public void output(OutputStream os) {
		// The data source must return a CategoryDataset here. The flags turn on the legend and
		// tooltips and leave URLs off.
		JFreeChart chart = ChartFactory.createLineChart(getTitle(),
				getXaxisName(), getYaxisName(),
				(CategoryDataset) dataSet.getDataset(),				
				PlotOrientation.VERTICAL, true, true, false);

		try {
			// The size is parsed from the size element only at this point, so a bad width or
			// height fails while the image is written.
			ChartUtilities.writeChartAsPNG(os, chart, getWidth(), getHeight());
		} catch (IOException e) {
			// Stream errors are rethrown unchecked with the chart title, which is read again from
			// the config.
			throw new RuntimeException("输出图表" + this.getTitle() + "错误",  e);
		}
	}
	
	/**
	 * 得到横坐标主题
	 * @return 横坐标主题
	 */
	private String getXaxisName(){
		//查找名为xAxisLabel的第一个元素
		Element elem = (Element)file.getChartElement().getElementsByTagName("xAxisLabel").item(0);
		return elem.getAttribute("name");	
	}
	
	/**
	 * 得到纵坐标主题
	 * @return 纵坐标主题
	 */
	private String getYaxisName(){
		//查找名为yAxisLabel的第一个元素
		Element elem = (Element)file.getChartElement().getElementsByTagName("yAxisLabel").item(0);
		// Uses the name attribute of the first yAxisLabel under the chart element; a missing
		// element throws NullPointerException.
		return elem.getAttribute("name");	
	}

}
