/*
 * Walks the current diagram's actor list and calls umDelete on each actor in turn. After each call
 * it validates and repaints the layered pane and the diagram's box, then repaints the box's
 * grandparent container.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.Actor;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JLayeredPane;

public class deletActorAction extends TipAction{

	private static final long serialVersionUID = 5699337877888319302L;
	
	public deletActorAction() {
		super("打开(Ctrl+O)",IconResource.getIcon("fileopen"));
	}
	
	public void actionPerformed(ActionEvent ae) {	
		//delete the actors of the current diagram and refresh the display
		LinkedList actors = DesignerApplet.getApplet().getCurDiagram().getActorList();
		// The loop condition reads size() again on every pass.
		for(int i=0;i<actors.size();i++){
			Actor actor =(Actor)actors.get(i);
		JLayeredPane pane = DesignerApplet.getApplet().getCurDiagram().getPane();	
		
		// The display is refreshed after every single deletion, not once at the end.
		actor.umDelete();
		pane.validate();
		pane.repaint();
		DesignerApplet.getApplet().getCurDiagram().getBox().validate();
		DesignerApplet.getApplet().getCurDiagram().getBox().repaint();
				DesignerApplet.getApplet().getCurDiagram().getBox().validate();
				DesignerApplet.getApplet().getCurDiagram().getBox().repaint();
				DesignerApplet.getApplet().getCurDiagram().getBox().getParent().getParent().repaint();
		}

		
	}
}
