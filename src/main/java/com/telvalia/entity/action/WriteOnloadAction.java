/*
 * Adds one onload script to the page, built from a configured template with the model id and the
 * page name substituted in.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.syratra.baseadapter.AdvancedSimpleEntity;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/*
 * 写Onload语句.
 */
public class WriteOnloadAction extends Action {

	public void performAction(Element config, HttpServletRequest request,
			Map attrs) {
		// 相关实体
		AdvancedSimpleEntity model = (AdvancedSimpleEntity) component
				.getModel();
		String id = model.getID();
		// 创建onload语句
		String onload = config.getAttribute("onload");
		// replaceAll reads its replacement as a Matcher replacement, so a $ or backslash in the id
		// or page name is taken as a group reference or an escape.
		onload = onload.replaceAll("#id#", id);
		String pageName = component.getPage().getName();
		onload = onload.replaceAll("#page_name#", pageName);
		component.getPage().addOnload(onload);
	}
}
