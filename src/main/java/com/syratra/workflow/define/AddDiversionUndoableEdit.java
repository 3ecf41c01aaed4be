/*
 * Records adding a diversion to a workflow diagram for Swing undo: undo removes that diversion
 * object from the diagram and redo adds the same object back. Any exception is reported in a
 * dialog over the diagram and printed, so a failed step never propagates to the caller.
 */
package com.syratra.workflow.define;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * AddDiversionUndoableEdit 表达一个Diversion在一个工作流图中的被增加
 *
 */
class AddDiversionUndoableEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = -149876153327685410L;
	public AddDiversionUndoableEdit(WorkflowDiagram ed, Diversion diversion) {
		super();
		this.diversion = diversion;
		this.diagram = ed;
	}
	public void undo() throws CannotUndoException {
		try{
			diagram.remove(diversion);
		}catch(Exception ex){
			JOptionPane.showMessageDialog(diagram,"无法撤销增加转移线操作！");
			ex.printStackTrace();
		}
	}
	public void redo() throws CannotRedoException {
		try{
			diagram.add(diversion);
		}catch(Exception ex){
			JOptionPane.showMessageDialog(diagram,"无法恢复增加转移线操作！");
			ex.printStackTrace();
		}
	}
	private Diversion diversion;
	private WorkflowDiagram diagram;
}
