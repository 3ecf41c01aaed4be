/*
 * Returns the ID of the entity modelled by the component's parent when that parent is a form
 * component. For any other kind of parent it returns null.
 */
package com.telvalia.component.replacer;

import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 已知当前组态中有一个form表单，得到表单所在实体对象的id。
 * 
 * 
 * 
 */
public class ParentIdReplacer implements Replacer
{
	public String getParameter(HttpServletRequest request,
			HTMLBasicComponent component, Element element)
	{
		HTMLBasicComponent parentcomp = component.getParent();
		if (parentcomp instanceof HTMLFormComponent)
		{
			// The form's model is cast to Entity, so a form parent must be backed by an Entity or
			// the cast throws.
			Entity entity = (Entity) parentcomp.getModel();
			return entity.getID();
		}
		else
			return null;
	}
}
