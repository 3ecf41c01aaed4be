/*
 * Wraps an actor element, taking its "selector" attribute as a class name. createSelector loads
 * that class and builds an instance with its no-argument constructor. Activity definitions are
 * appended to an internal list.
 */
package com.syratra.workflow.perform;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <p>
 * The <code>ActorDef</code> represents the Actor definition in the activity.
 * </p>
 * 
 */
public class ActorDef extends FlowDef {

    private static final long serialVersionUID = 5164705896837393419L;

    private String selectorName = "";

    private List activitiesDef = new LinkedList();
    
    public ActorDef(Element e) {
        setElement(e);
    }

    public void setElement(Element e) {
        super.setElement(e);
        selectorName = e.getAttribute("selector");
    }

    public String getSelectorName() {
        return selectorName;
    }

    public ActorSelector createSelector() throws Exception {
        // Throws if the class is missing, has no accessible no-argument constructor or does not
        // implement ActorSelector.
        return (ActorSelector) Class.forName(selectorName).newInstance();
    }

    public List getActivities() {
        return activitiesDef;
    }

    public void setActivities(ActivityDef activity) {
        activitiesDef.add(activity);
    }
}
