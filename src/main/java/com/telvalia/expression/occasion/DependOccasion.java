/*
 * Lets an expression run only when at least one attribute named in the element's depends attribute
 * has changed on the component's entity model.
 */
package com.telvalia.expression.occasion;

import com.syratra.Tools;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 	依赖了数据发生变化的数据才可以
 */
public class DependOccasion implements OccasionCondition {
	public boolean isFit(Map attrs, String name, Element elem,
			HTMLBasicComponent component) {
		AdvancedSimpleEntity entity = (AdvancedSimpleEntity) component
				.getModel();
		String depends = elem.getAttribute("depends");
		// The first changed name returns true. An empty depends list yields false.
		Iterator iter = Tools.stringToLinkedList(depends).iterator();
		while (iter.hasNext()) {
			String dname = (String) iter.next();
			if (entity.isChanged(entity.getAttributes(), entity.getOldAttrs(),
					dname))
				return true;
		}
		return false;
	}
}
