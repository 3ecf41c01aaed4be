/*
 * Builds a category dataset from three config children: a legend with series names, an X axis with
 * category labels, and a Y axis with a value array per category. Both axes are created by
 * reflection from their class attributes and loaded eagerly. The Y axis receives the loaded X axis
 * so that its data can line up with it.
 */
package com.telvalia.statchart.datasource;

import com.telvalia.statchart.datasource.axis.AbstractXAxis;
import com.telvalia.statchart.datasource.axis.AbstractYAxis;

import org.jfree.data.Dataset;
import org.jfree.data.DefaultCategoryDataset;
import org.w3c.dom.Element;

public class XYDataSource extends AbstractDataSource {

	public Dataset getDataset() {
		Legend legend = createLegend();
		AbstractXAxis xAxis = createXAxis();
		// The X axis must be created first, because the Y axis gets it before its own loadDatas
		// and may read X labels there.
		AbstractYAxis yAxis = createYAxis(xAxis);
		DefaultCategoryDataset dataSet = new DefaultCategoryDataset();
		for (int i = 0; i < xAxis.getLength(); i++) {
			String xAxisData = xAxis.getData(i);
			double[] yDatas = yAxis.getData(i);
			// Entry j of the Y array is paired with legend label j. For example, yDatas {3,5} with
			// legend "a,b" at category "200401" adds (3,a,200401) and (5,b,200401), so the legend
			// needs at least as many labels as the array has entries.
			for (int j = 0; j < yDatas.length; j++) {
				String legendData = legend.getData(j);
				double d = yDatas[j];
				dataSet.addValue(d, legendData, xAxisData);
			}
		}
		return dataSet;
	}

	private Legend createLegend() {
		// Only the first legend element is used; if there is none, elem is null and the Legend
		// constructor fails.
		Element elem = (Element) configElem.getElementsByTagName("legend").item(
				0);
		return new Legend(elem);
	}

	private AbstractXAxis createXAxis() {
		try {
			Element xElem = (Element) configElem.getElementsByTagName("xAxis")
					.item(0);
			String className = xElem.getAttribute("class");
			AbstractXAxis axis = (AbstractXAxis) Class.forName(className)
					.newInstance();
			// The request, element and component are set before loadDatas, which reads them.
			axis.setRequest(request);
			axis.setElement(xElem);
			axis.setComponent(component);
			axis.loadDatas();
			return axis;

		} catch (Exception e) {
			throw new RuntimeException("创建X轴错误", e);
		}
	}

	private AbstractYAxis createYAxis(AbstractXAxis xAxis) {
		try {
			Element yElem = (Element) configElem.getElementsByTagName("yAxis")
					.item(0);
			String className = yElem.getAttribute("class");
			AbstractYAxis axis = (AbstractYAxis) Class.forName(className)
					.newInstance();
			axis.setRequest(request);
			axis.setComponent(component);
			axis.setElement(yElem);
			axis.setXAxis(xAxis);
			axis.loadDatas();
			return axis;
		} catch (Exception e) {
			throw new RuntimeException("创建Y轴错误", e);
		}
	}
}
