/*
 * When the submitted "isaccept" value is the accept text, marks the component's entity as under
 * commission. It writes the same state text into three places: the f_state element of the
 * component's configuration, the entity's attribute map and the event's attrs map. It then
 * persists the entity with update.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.BasicEntity;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 
 * 委托处理：同意委托后，将实体的状态改为正在委托。
 */
public class CommissionAction extends Action
{

	public void performAction(Element config, HttpServletRequest request,
			Map attrs)
	{
		try
		{
			// "isaccept" must be present in attrs; a missing value fails at equals and is rethrown
			// wrapped.
			String accept = (String) attrs.get("isaccept");
			// 如果同意委托，则修改实体的状态
			if (accept.equals("同意"))
			{
				BasicEntity entity = (BasicEntity) component.getModel();
				// Uses the first element under the component's element whose name is f_state, so
				// at least one such element must exist.
				Element state = (Element) ExtendElement.findElements(component
						.getElement(), "name", "f_state").get(0);
				state.setAttribute("f_state", "正在委托");
				entity.attributes.put("f_state", "正在委托");
				attrs.put("f_state", "正在委托");
				entity.update();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
