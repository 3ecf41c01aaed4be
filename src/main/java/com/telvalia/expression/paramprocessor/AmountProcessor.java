/*
 * Finds the first child component whose template uses an HTMLLazyTableModel for the requested
 * entity type. It returns that table's column sum for the given attribute.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.syratra.baseadapter.HTMLLazyTableModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/** 合计。
 	计算某个实体和某个属性的合计值
 */
public class AmountProcessor implements ParamProcessor {

	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent component) throws NoFitValueException {
		Map map = param.getParams();
		// 要计算合计值的实体类型
		String entitytype = (String) map.get("entitytype");
		// 计算合计值的属性
		String attribute = (String) map.get("attribute");
		Iterator iter = component.getChildrenComponents();
		while (iter.hasNext()) {
			HTMLBasicComponent child = (HTMLBasicComponent) iter.next();
			Element element = child.getElement();
			String str = element.getAttribute("entitytype");
			String mod = element.getAttribute("model");
			// The model is matched by the end of its class name, so any model name ending in
			// HTMLLazyTableModel counts.
			if (!(mod.endsWith("HTMLLazyTableModel") && str.equals(entitytype)))
				continue;
			HTMLLazyTableModel model = (HTMLLazyTableModel) child.getModel();
			try {
				return model.getSumByColName(attribute);
			} catch (Exception e) {
				// A failed sum becomes NoFitValueException. If no child matches, null is returned.
				throw new NoFitValueException(param);
			}
		}
		return null;

	}
}
