/*
 * Computes a cell's text by evaluating the cell definition element with ExpressionHelper against
 * the entity's attribute map and the login user held in ThreadLocals.loginUser. The two-argument
 * CellContent form passes a null component.
 */
package com.telvalia.model.table;

import com.telvalia.util.ExpressionHelper;
import com.telvalia.util.ThreadLocals;
import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Map;

import org.w3c.dom.Element;

public class ExpressionCellContent implements CellContent {
	public String getContent(Element element, Entity entity,
			HTMLBasicComponent component) {
		Map map = entity.getAttributes();
		User user = (User) ThreadLocals.loginUser.get();
		return ExpressionHelper.getExpressionValue(element, map, user, component);
	}
	/**
	 * The form a table model calls: evaluates without a component.
	 */
	public String getContent(Element element, Entity entity) {
		return getContent(element, entity, null);
	}
}
