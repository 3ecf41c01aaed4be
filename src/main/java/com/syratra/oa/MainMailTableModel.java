/*
 * Supplies a four-column folder table to an HTML table component from the string matrix datas. Row
 * 0 of datas is skipped as a header, so table row r shows datas[r + 1], and the last table row is
 * a totals row that sums columns 1 to 3. service acts only when datas is null, by making the page
 * body raise an alert on load. setComponent must be called first, because service reads the page
 * through component.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.tools.XMLTool;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Description: 邮箱列表：用来生成各个邮箱的各个信息
 */

public class MainMailTableModel implements HTMLTableModel {
	/**
	 * Expected shape: datas[0] is a header row, and each later row holds the folder name, new
	 * count, total count and size as strings.
	 */
	String[][] datas = null; // 用来做数据源
	User user = null; // 登录用户
	protected HTMLBasicComponent component; // 组件

	/**
	 * Javadoc: 初始化MainMailTableModel
	 * 
	 * @param request
	 *            http请求
	 */
	public void init(HttpServletRequest request) throws Exception {
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		user = (User) request.getSession().getAttribute("loginUser");
		String action = request.getParameter("action");
		// A selectmail request skips the check and leaves the page untouched.
		if (action == null || !action.equals("selectmail")) {
			// 开始初始化邮件
			try {
				if (datas == null) {
					Element e = (Element) component.getPage().getDocument()
							.getElementsByTagName("body").item(0);
					e.setAttribute("onload",
							"alert('没有设置邮箱或没有设置默认邮箱！')");
				}
			} catch (Exception ex) {
				// If reading the page failed above, the same lookup is retried here with a
				// different alert; a second failure propagates out of service.
				Element e = (Element) component.getPage().getDocument()
						.getElementsByTagName("body").item(0);
				e.setAttribute("onload",
						"alert('打开邮箱错误，请重新连接！')");
			}
		}
	}

	public Iterator getOptions(String name, LinkedList ls) {
		return ls.iterator();
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * 更新页面元素
	 * 
	 * @param c
	 *            组件
	 * @throws Exception
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnName(int index) {
		String[] names = new String[] { "文件夹", "新邮件", "总封数", "空间大小" };
		return names[index];
	}

	public String getColumnEname(int index) {
		return "";
	}

	/**
	 * 返回数据源，当前总是返回null
	 */
	public Object getDatas() {
		return null;
	}

	public int getRowCount() {
		try {
			// A null datas makes length throw, and that case is reported as zero rows.
			return datas.length;
		} catch (Exception ex) {
			return 0;
		}
	}

	public String getType(int col) {
		if (col == 0)
			return "link";
		else
			return "td";
	}

	public void setCondition(String condition) {
	}

	/**
	 * 修改表格显示数据 包括第一列的“link”链接，其余各列的数据和最后一行的合计
	 * 
	 * @param td
	 *            td
	 * @param doc
	 *            doc
	 * @param row
	 *            row
	 * @param col
	 *            col
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		String data = "";
		// With datas of length 3, table rows 0 and 1 show datas[1] and datas[2], and row 2 falls
		// into the totals branch.
		if (row < datas.length - 1) {
			if (col == 0) {
				data = datas[row + 1][col];

				Element e = (Element) ExtendElement.findElements(td,
						"type", "link").get(0);
				String onclick = e.getAttribute("onclick");
				// The folder name is appended after each boxName= in the link's onclick and is
				// also written as the link's visible text.
				onclick = onclick.replaceAll("boxName=", "boxName=" + data);
				e.setAttribute("onclick", onclick);

				Element context = (Element) e.getElementsByTagName("context")
						.item(0);
				ExtendElement.replaceElementContext(context, doc
						.createTextNode(data));
			} else
			{
				// Columns outside 1 to 3 keep the empty string.
				if (col > 0 && col < 4)
					data = datas[row + 1][col];
				// XMLTool.createTextNode is tried first; if it throws, a plain DOM text node with
				// the same data is used instead.
				try {
					Node node = XMLTool.createTextNode(doc, data);
					ExtendElement.replaceElementContext(td, node);
				}// end try
				catch (Exception e) {
					Node node = doc.createTextNode(data);
					ExtendElement.replaceElementContext(td, node);
				}// end catch
			}// end else
		} else {
			// 取得表格最后一行的合计数
			data = getWholeAmount(col);
			if (data.length() == 0) {
				data = "-";
			}// end if
			try {
				Node node = XMLTool.createTextNode(doc, data);
				ExtendElement.replaceElementContext(td, node);
			}// end try
			catch (Exception e) {
				Node node = doc.createTextNode(data);
				ExtendElement.replaceElementContext(td, node);
			}// end catch
		}// end else
	}

	/**
	 * getWholeAmount 取得表格最后一行的合计数
	 * 
	 * @param col
	 * @return
	 */
	private String getWholeAmount(int col) {
		if (col == 0)
			return "合计";
		else if (col > 0 && col < 4)
			return String.valueOf(getShouldWholeAmount(col));
		else
			return "-";
	}// end getWholeAmount

	/**
	 * getShouldWholeAmount 取得各列的合计值
	 * 
	 * @param col
	 * @return
	 */
	private double getShouldWholeAmount(int col) {
		// Parses each non-empty cell from row 1 onward as an int. For example, values 3 and 4 give
		// 7, returned as a double, so the cell reads 7.0. A non-numeric cell throws
		// NumberFormatException.
		int result = 0;
		for (int i = 1; i < this.getRowCount(); i++) {
			if (col > 0 && col < 4 && datas[i][col] != null
					&& !datas[i][col].equals("")) {
				result += Integer.parseInt(datas[i][col]);
			}
		}
		return result;
	}
}
