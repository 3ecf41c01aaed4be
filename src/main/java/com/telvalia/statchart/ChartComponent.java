/*
 * Renders a configured statistics chart to a PNG file under the application's absolute path and
 * points the element's src at that file. service builds the chart named by the filename attribute,
 * gives it the request and this component for its data source, and writes the image. updateElement
 * sets src to the same per-user name, so both methods depend on getFileName.
 */
package com.telvalia.statchart;

import com.telvalia.statchart.chart.AbstractChart;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图表组件，用于显示网页上的图形，用的相对路径，所以图形放到tomcat8080/root目录下
 * 或者其子目录下，不能放到jsp子目录下，否则无法显示
 * 
 */
public class ChartComponent extends HTMLBasicComponent {

	public ChartComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			// 得到图表文件名
			String chartFileName = getElement().getAttribute("filename");
			// 创建图表
			AbstractChart chart = ChartFactory.getInstance().getChart(
					chartFileName);
			// 给图表设置请求
			chart.setRequest(request);
			// 给数据源设置组件
			chart.setComponent(this);

			// 产生图形路径
			String fn = Tools.getAbsolutePath() + getFileName();
			// The same user's file is overwritten on every request, and it is closed in finally
			// even when output throws.
			OutputStream os = new FileOutputStream(fn);
			try {
				chart.output(os);
			} finally {
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and then rethrown, so the caller still sees the failure.
			throw e;
		}
	}

	protected void updateElement() throws Exception {
		getElement().setAttribute("src", getFileName());
	}

	// 每个登录用户一个temp<用户id>.png（未登录时temp.png），避免产生static图片文件，也不会画出别人的图
	private String getFileName() {
		User user = getPage().getLoginUser();
		// e.g. user ID 42 gives /temp42.png; the browser resolves it against the web root for src,
		// and service appends it to the absolute path when writing.
		return "/temp" + (user == null ? "" : user.getID()) + ".png";
	}
}
