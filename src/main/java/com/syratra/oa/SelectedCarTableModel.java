/*
 * Runs a popup table that lists every car entity so one can be picked for a field on the page that
 * opened it. init sets two column captions and the attribute keys they show, finds the opener
 * component from the "compid" parameter and stores the target field from "elementname". service
 * reloads the cars each time; on a "confirm" action with a non-empty selection, it writes that
 * car's "f_licenseplate" into the opener's form model, then resubmits the opener and closes the
 * popup. init and setComponent must both run before a confirm reaches service, because service
 * uses frontComp, elementName and component.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SelectedCarTableModel implements HTMLTableModel {

	/**
	 * Attribute keys shown by the text columns, in column order; they pair by index with the
	 * captions in cnames.
	 */
	LinkedList enames = new LinkedList();

	LinkedList cnames = new LinkedList();

	private HTMLBasicComponent frontComp = null;

	private String elementName = "";

	private HTMLBasicComponent component = null;

	private LinkedList cars = new LinkedList();

	public SelectedCarTableModel() {

	}

	/**
	 * 与表格的列有关的一些方法
	 *
	 * @return int
	 */
	public int getColumnCount() {
		// The extra column is the checkbox: two attribute keys give 3 columns, and getType reports
		// column 2 as "check".
		return enames.size() + 1;
	}

	public String getColumnName(int index) {
		// Indexes past the captions, such as the checkbox column 2, get an empty header.
		if (index < cnames.size()) {
			return (String) cnames.get(index);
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
		if (cars.size() > 0) {
			return cars.size();
		} else {
			return 0;
		}
	}

	/**
	 * 填充单元格的方法
	 */
	public String getType(int col) {
		// Columns 0 and 1 are text cells, column 2 is the checkbox and any other index is a
		// spacer.
		if (col == 0) {
			return "td";
		}
		if (col == 1) {
			return "td";
		}
		if (col == 2) {
			return "check";
		}
		return "space";
	}

	/**
	 * 请求方法
	 *
	 * @param request
	 *            HttpServletRequest
	 * @throws Exception
	 */
	public void init(HttpServletRequest request) throws Exception {
		// Captions and keys are appended without clearing, so calling init twice on one instance
		// would double the columns.
		cnames.add("车辆牌照");
		cnames.add("驾驶员");
		enames.add("f_licenseplate");
		enames.add("driver_name");
		/**
		 * 根据compid获取前端组件
		 */
		String compid = request.getParameter("compid");
		// The opener component whose form model receives the chosen plate in disposeSelected.
		frontComp = HTMLBasicComponent.getComponentByID(request, compid);
		/**
		 * 获取选中结果的存放域
		 */
		elementName = request.getParameter("elementname");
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
		// Reloaded on every request, so the row numbers used by modifyCellValue refer to this
		// latest list.
		cars = EntityManager.getInstance().getObjects(
				"com.syratra.baseadapter.SimpleEntity", "entitytype", "car");

		/**
		 * 查看是否点击确定
		 */
		String action = request.getParameter("action");
		String selectid = request.getParameter("selectedresult");
		if (action != null && action.equals("confirm") && selectid != null
				&& !selectid.equals("")) {
			/**
			 * 需要将配置的选择结果填入相应的位置
			 */
			SimpleEntity se = getCarOfSelected(selectid);
			disposeSelected(se);

			/**
			 * 给前台的下拉框部分更新
			 */
			component.getPage().showMessage(
					"opener.document.forms[0].submit();window.close();");
		}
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
		// Row numbers index straight into the car list loaded by service.
		SimpleEntity se = (SimpleEntity) cars.get(row);
		// Columns below the key count are text; the remaining column holds the checkbox.
		if (col < enames.size()) {
			// 处理td列
			String haoMa = (String) se.getAttributes().get(
					(String) enames.get(col));
			if (haoMa == null) {
				haoMa = "";
			}
			ExtendElement.replaceElementContext(td, doc.createTextNode(haoMa));
		} else {
			// 处理checkbox按钮的部分
			System.out.println(Tools.ElementToString(td).toString());
			// The first input inside the cell template is used as the checkbox.
			Element input = (Element) td.getElementsByTagName("input").item(0);
			// The checkbox is named after the entity id, which ties a click to that car.
			input.setAttribute("name", se.getID());
			String onclick = input.getAttribute("onclick");
			// Every "result" in the onclick text becomes the entity id; for example,
			// "pick('result')" for id 42 becomes "pick('42')".
			onclick = onclick.replaceAll("result", se.getID());
			input.setAttribute("onclick", onclick);
		}
	}

	public void setCondition(String condition) {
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
	 * 根据选择获取车辆对象 返回的对象可能为空
	 *
	 * @return SimpleEntity
	 */
	public SimpleEntity getCarOfSelected(String selectid) {
		SimpleEntity result = (SimpleEntity) EntityManager.getInstance()
				.getObject(selectid);
		// Only an id that is among the cars listed in this request resolves; any other id gives
		// null.
		if (cars.contains(result)) {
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
		String licensePlate = (String) se.getAttributes().get("f_licenseplate");
		try {
			Object obj = frontComp.getModel();
			// The opener's model may be a workflow FormTransferInstance, whose attributes map is
			// used directly, or an HTMLFormModel; in both cases the plate is stored under
			// elementName.
			if (obj instanceof FormTransferInstance) {
				((FormTransferInstance) obj).attributes.put(elementName,
						licensePlate);
			} else {
				((HTMLFormModel) obj).getAttributes().put(elementName,
						licensePlate);
			}
		} catch (Exception ex) {
			// A failure reading or casting the model is wrapped so that service sees an unchecked
			// exception.
			throw new RuntimeException(ex);
		}
	}
}
