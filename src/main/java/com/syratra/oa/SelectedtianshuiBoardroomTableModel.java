/*
 * Runs a popup table that lists every entity of type "tianshuiboardroom" so one can be picked for
 * a field on the opener page. Column 1 shows the boardroom's "title" and column 2 holds a checkbox
 * per row. init stores the target field name and a DisposeSelectResult handler taken from the
 * request. On a "confirm" action, service passes the chosen title, or an empty string, to that
 * handler, then resubmits the opener and closes the popup. init and setComponent must run before a
 * confirm.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.util.ComponentHelper;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SelectedtianshuiBoardroomTableModel implements HTMLTableModel {

	private String elementName = "";

	private HTMLBasicComponent component = null;

	private LinkedList boardrooms = new LinkedList();

	private DisposeSelectResult disposeSelectResult;

	/**
	 * 与表格的列有关的一些方法
	 *
	 * @return int
	 */
	public int getColumnCount() {
		// Four fixed columns, of which only 1 and 2 have content; getType reports 0 and 3 as
		// spacers.
		return 4;
	}

	public String getColumnName(int index) {
		// Only the title column has a caption.
		if (index == 1) {
			return "会议室名称";
		} else {
			return "";
		}
	}

	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	/**
	 * 与表格的行有关的一些方法
	 *
	 * @return int
	 */
	public int getRowCount() {
		if (boardrooms.size() > 0) {
			return boardrooms.size();
		} else {
			return 0;
		}
	}

	/**
	 * 填充单元格的方法
	 */
	public String getType(int col) {
		if (col == 1) {
			return "td";
		}
		if (col == 2) {
			return "check";
		}
		return "space";
	}

	public void setCondition(String condition) {
	}

	/**
	 * 修改表格的单元格
	 *
	 * @param col
	 *            int
	 * @param row
	 *            int
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		// Column 1 gets the title text and column 2 the checkbox; other columns keep their
		// template content.
		SimpleEntity se = (SimpleEntity) boardrooms.get(row);
		if (col == 1) {
			String title = (String) se.getAttributes().get("title");
			if (title == null) {
				title = "";
			}
			ExtendElement.replaceElementContext(td,
					doc.createTextNode(title));
		}
		if (col == 2) {
			Element input = (Element) td.getElementsByTagName("input").item(0);
			input.setAttribute("name", se.getID());
			String onclick = input.getAttribute("onclick");
			// Every "result" in the onclick text becomes this boardroom's id, as in the car table.
			onclick = onclick.replaceAll("result", se.getID());
			input.setAttribute("onclick", onclick);
		}
	}

	/**
	 * 请求方法
	 *
	 * @param request
	 *            HttpServletRequest
	 * @throws Exception
	 */
	public void init(HttpServletRequest request) throws Exception {
		/**
		 * 获取选中结果的存放域
		 */
		elementName = request.getParameter("elementname");
		// The handler that receives the chosen name in disposeSelected.
		disposeSelectResult=ComponentHelper.getDisposeSelectResult(request);
	}

	/**
	 * 服务方法
	 *
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		/**
		 * 获取需要显示的会议室
		 */
		boardrooms = EntityManager.getInstance().getObjects(
				"com.syratra.baseadapter.SimpleEntity", "entitytype",
				"tianshuiboardroom");

		/**
		 * 查看是否点击确定
		 */
		String action = request.getParameter("action");
		String selectid = request.getParameter("selectedresult");
		// Only null is rejected; an empty selection still reaches getBoardroomOfSelected, and any
		// null it returns becomes an empty name.
		if (action != null && action.equals("confirm") && selectid != null) {
			/**
			 * 需要将配置的选择结果填入相应的位置
			 */
			SimpleEntity b = getBoardroomOfSelected(selectid);
			disposeSelected(b);
			/**
			 * 给前台的下拉框部分更新
			 */
			component.getPage().showMessage(
					"opener.document.forms[0].submit();window.close();");
		}
	}

	/**
	 * 为了实现将选择单独处理
	 *
	 * @param component
	 *            HTMLBasicComponent
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		/**
		 * 可以为空
		 */
	}

	/**
	 * 根据选择获取boardroom对象 返回的对象可能为空
	 *
	 * @return SimpleEntity
	 */
	public SimpleEntity getBoardroomOfSelected(String selectid) {
		SimpleEntity result = (SimpleEntity) EntityManager.getInstance()
				.getObject(selectid);
		// Only ids among the boardrooms loaded in this request resolve; any other id gives null.
		if (boardrooms.contains(result)) {
			return result;
		} else {
			return null;
		}
	}

	/**
	 * 处理返回结果--- 将结果填到前方组件中
	 *
	 * @param se
	 *            SimpleEntity
	 */
	private void disposeSelected(SimpleEntity se) {
		String boardName = "";
		// A null selection still calls the handler, but with an empty name.
		if (se!=null) {
			boardName = (String) se.getAttributes().get("title");
		} else {
			boardName = "";
		}
		disposeSelectResult.dispose(elementName, boardName);
	}
}
