/*
 * Takes a numeric value from the first child component whose element tablename matches and whose
 * model is a DataShowTableModel. The value is either a column value or an aggregate over the
 * selected rows. It is returned as a double's string form, and "0.0" when no child matches.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.telvalia.model.DataShowTableModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 根据参数：表名，列名，获取对应表格中该列的数据；有selected参数时，
 * 按computer对选中行求和、最大值或最小值。
 */
@SuppressWarnings("unchecked")
public class SumAmountProcessor implements ParamProcessor {

	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent hbc) throws NoFitValueException {
		Map map = param.getParams();
		String tablename = (String) map.get("tablename");
		String colname = (String) map.get("colname");
		Iterator iter = hbc.getChildrenComponents();
		double coldnum = 0;
		while (iter.hasNext()) {
			HTMLBasicComponent child = (HTMLBasicComponent) iter.next();
			Element ele = child.getElement();
			String tname = ele.getAttribute("tablename");
			if (!tname.equals(tablename))
				continue;
			HTMLBasicModel model = child.getModel();
			DataShowTableModel dmodel;
			if (!(model instanceof DataShowTableModel))
				continue;
			dmodel = (DataShowTableModel) model;

			String coldata = null;
			String selected = (String) map.get("selected");
			// Any selected parameter, even an empty one, switches to aggregating selected rows.
			if (selected != null) {
				String computer = (String) map.get("computer");
				// An absent computer means a sum; max and min are accepted, and any other value
				// throws.
				if (computer == null) {
					coldata = dmodel.getSumOfSelected(colname);
				} else if (computer.equals("max")) {
					coldata = dmodel.getMaxOfSelected(colname);
				} else if (computer.equals("min")) {
					coldata = dmodel.getMinOfSelected(colname);
				} else {
					throw new RuntimeException("未知计算方法：" + computer);
				}
			} else {
				coldata = dmodel.getDataByColumnName(colname);
			}
			// Double.parseDouble throws on non-numeric text and on null, so the column must hold a
			// number. For example, "12" is returned as "12.0".
			coldnum = Double.parseDouble(coldata);
			// Only the first matching table is used; later children are not examined.
			break;
		}
		return Double.toString(coldnum);
	}
}
