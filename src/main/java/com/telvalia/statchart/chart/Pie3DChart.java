/*
 * Draws a 3D pie chart with JFreeChart from the data source's pie dataset and writes it as PNG.
 * The chart element's percent attribute picks the slice label format. The title and size come from
 * the shared config accessors.
 */
package com.telvalia.statchart.chart;

import com.telvalia.statchart.ChartConfigFile;

import java.io.IOException;
import java.io.OutputStream;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.PieDataset;

/**
 * Pie3D图表生成器
 *
 * 
 */
public class Pie3DChart extends AbstractChart {

	/**
	 * 构造函数
	 */
	public Pie3DChart(ChartConfigFile file) {
		super(file);
	}

	/**
	 * 返回图表名称
	 * 
	 * @return 图表名称
	 */
	public String getName() {
		return this.getTitle() + ".png";
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see com.telvalia.statchart.chart.AbstractChart#output(java.io.OutputStream)
	 */
	public void output(OutputStream os) {
		try {			
			// Unlike the bar and line charts, this one needs the data source to return a
			// PieDataset.
			PiePlot3D plot = new PiePlot3D((PieDataset) dataSet.getDataset());
			if(showPercent()){
				// With percentages a label shows key, value and share, e.g. East: (30, 25%); the
				// other format gives East = 30.
				StandardPieItemLabelGenerator spl = new StandardPieItemLabelGenerator("{0}: ({1}, {2})");
				plot.setLabelGenerator(spl);
			}else{
				StandardPieItemLabelGenerator spl = new StandardPieItemLabelGenerator("{0} = {1}");
				plot.setLabelGenerator(spl);
			}
			// The final argument adds a legend below the plot.
			JFreeChart chart = new JFreeChart(getTitle(),
					JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			
			ChartUtilities.writeChartAsPNG(os, chart, getWidth(), getHeight());
		} catch (IOException e) {
			throw new RuntimeException("输出图表" + this.getTitle() + "错误", e);
		}
	}

	private boolean showPercent(){
		String percent = file.getChartElement().getAttribute("percent");
		// Only the exact text false turns percentages off; a missing attribute reads as an empty
		// string and keeps them on.
		if(percent == null || !percent.equals("false"))
			return true;
		else
			return false;
	}

}
