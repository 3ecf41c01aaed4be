package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.Actor;
import com.syratra.workflow.define.ActorGlue;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;

import java.awt.event.ActionEvent;

/**
 * Adds a new actor to the current diagram, attaching it through umAdd to the last actor glue when
 * there is one.
 */
public class InsertActorAction extends TipAction{

	private static final long serialVersionUID = -6459937154836544798L;
	
	public InsertActorAction() {
		super("打开(Ctrl+O)",IconResource.getIcon("fileopen"));
	}
	
	public void actionPerformed(ActionEvent ae) {
		//create a new actor and attach it to the last actor glue of the current diagram
		Actor actor = new Actor();
		ActorGlue actorglue =(ActorGlue)DesignerApplet.getApplet().getCurDiagram().getactorGlues().getLast();
		if (actorglue!=null){
			DesignerApplet.getApplet().getCurDiagram().umAdd(actor,actorglue );
			
		}	
		// Runs whether or not a glue was found.
		actor.add();
	}
}
