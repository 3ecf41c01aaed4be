/*
 * Verifies a form component against the attributes and records the result on the page's first
 * child, which is treated as a next-activity button. When verification fails it also shows error
 * messages.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.workflow.perform.NextActivityButtons;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class VerifyAction extends Action {

	public void performAction(Element config, HttpServletRequest request,
			Map attrs) {
		try {
			HTMLFormComponent comp = (HTMLFormComponent) component;
			// Hashtable rejects null keys and values, so a null entry in attrs surfaces as the
			// RuntimeException thrown below.
			boolean verified = comp.verify(request, new Hashtable(attrs));
			// 得到下一步按钮
			NextActivityButtons button = (NextActivityButtons) component
					.getPage().getChildrenComponents().next();
			button.setVerified(verified);
			if (!verified) {
				comp.showErrorMessage(new Hashtable(attrs));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
