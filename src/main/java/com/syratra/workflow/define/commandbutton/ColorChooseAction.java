package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;

public class ColorChooseAction extends TipAction{


	private static final long serialVersionUID = -1648666236720130872L;

	public ColorChooseAction(){
		super("颜色选择",IconResource.getIcon("flow_color"));
	}
    public void actionPerformed(ActionEvent e){
    	
    	WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
    	// The colour is reset on the diagram before changeColor applies it. The chooser starts
    	// from white; cancelling it keeps the colour.
    	Color choose = JColorChooser.showDialog(diagram, "ColorChooser", Color.WHITE);
    	if(choose == null) return;
    	diagram.resetColor(choose);
    	diagram.changeColor();
    }
}
