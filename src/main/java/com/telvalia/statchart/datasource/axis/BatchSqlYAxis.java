/*
 * Y axis that runs one batch query in loadDatas. For each X position it takes the rows whose type
 * matches that X label. It writes each row's evaluated value into the slot of the row's name in
 * the comma-separated legend. setXAxis and loadDatas must run before getData.
 */
package com.telvalia.statchart.datasource.axis;

import com.telvalia.util.BatchSQLQueryNotComponent;
import com.telvalia.util.ExpressionHelper;
import com.telvalia.util.MapHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class BatchSqlYAxis extends AbstractYAxis {
	private AbstractXAxis xAxis = null;

	// 设置X轴
	public void setXAxis(AbstractXAxis xAxis) {
		this.xAxis = xAxis;
	}

	List datas = null;

	/**
	 * 图标某一个点的y值,根据name和type来判断
	 * 
	 * @return
	 */
	public double[] getData(int index) {
	    // 1.得到该点的日期
		String pmonth = xAxis.getData(index);
		// 得到图例是哪几种折线
		Element legend = (Element) configElement.getElementsByTagName("legend")
				.item(0);
		// Labels are split on commas without trimming, so row names must match exactly, including
		// any spaces.
		String[] names = legend.getAttribute("value").split(",");
		// Slots with no matching row stay 0.0.
		double[] result = new double[names.length];
		// 得到值
		Element expression = (Element) configElement.getElementsByTagName(
				"value").item(0);
		Iterator iter = datas.iterator();
		while (iter.hasNext()) {
			Map data = (Map) iter.next();
			String name = (String) data.get("name");
			String month = (String) data.get("type");
			// The value expression is evaluated for every row, including rows skipped below
			// because their type differs.
			String value = ExpressionHelper
					.getExpressionValue(expression, data, null, null);
			// Each row needs a type; a null one fails at this comparison.
			if (month.equals(pmonth)) {
				// 位置
				int pos = index(name);
				if (pos >= 0) {
					// If several rows share both type and name, the later row overwrites the
					// earlier one.
					result[pos] = Double.parseDouble(value);
				}
			}
		}
		return result;
	}

	// 得到name、type数据在legend里面的位置
	private int index(String name) {
		Element legend = (Element) configElement.getElementsByTagName("legend")
				.item(0);
		String[] names = legend.getAttribute("value").split(",");
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)){
			    return i;
			}
		}
		return -1;
	}

	/**
	 * 查询数据库获取Y轴数据
	 */
	public void loadDatas() {
		BatchSQLQueryNotComponent query = new BatchSQLQueryNotComponent(
				configElement, request, component);
		datas = query.getDatas();
		MapHelper.nullToZeroInMaps(datas);
	}

	/**
	 * y数据的个数为图例的个数
	 * 
	 * @return
	 */
	public int getLength() {
		Element legend = (Element) configElement.getElementsByTagName("legend")
				.item(0);
		// Counts legend names, not rows or X positions.
		return legend.getAttribute("value").split(",").length;
	}
}
