/*
 * HTML component that writes the next activity's actor role name and activity name into its
 * template child named "show". updateElement leaves the element unchanged while no selector is
 * set, so setActorSelector must be called before the update for anything to appear.
 */
package com.syratra.workflow.support;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActorSelector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NextSelectorComponent extends HTMLBasicComponent {
	
	private ActorSelector selector = null;

	public NextSelectorComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}
	
	protected void updateElement() throws Exception {
		if(selector != null){
			//取得activityDef及其角色名
			ActivityDef def = selector.getActivityDef();
			String activityName = def.getName();
			String roleName = def.getActor().getName();
			
			// For role "Manager" and activity "Approve" the text is "Manager   :      Approve".
			Node node = getPage().getDocument().createTextNode(roleName + "   :      " + activityName);
			// Uses the first template element whose name attribute is "show"; its content is
			// replaced by the text node.
			Element show = (Element) ExtendElement.findElementsByTagName(element,"template", "name", "show").get(0);
			ExtendElement.replaceElementContext(show, node);
		}
	}

	/**
	 * @param s The selector to set.
	 */
	public void setActorSelector(ActorSelector s) {
		selector = s;
	}
}
