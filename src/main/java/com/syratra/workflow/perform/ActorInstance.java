package com.syratra.workflow.perform;

import java.io.Serializable;

/**
 * <p>
 * The <code>ActorInstance</code> represents a instance of elements.A
 * ActivityInstance could be assigned to a user,who can finish the activity's
 * task
 * </p>
 * 
 */
public class ActorInstance implements Serializable {
    private static final long serialVersionUID = -5003490903001691662L;

    private ActorSelector selector = null;

    private ActorDef define = null;

    /**
     * Both values are stored as given, with no null check.
     */
    public ActorInstance(ActorSelector selector, ActorDef define) {
        this.selector = selector;
        this.define = define;
    }

    public ActorSelector getSelector() {
        return selector;
    }

    public ActorDef getDefine() {
        return define;
    }

}
