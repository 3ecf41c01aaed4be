/*
 * Undo record for deleting a diversion from a workflow diagram: undo adds the same diversion
 * object back and redo removes it again. The super.undo and super.redo calls apply the standard
 * state checks first, so an out-of-order call throws before the diagram is touched. Diagram errors
 * are reported in a dialog and printed.
 */
package com.syratra.workflow.define;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * DeleteDiversionUndoableEdit 表达转移线被删除后的撤销恢复操作
 *
 */
class DeleteDiversionUndoableEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = 1085426825438940570L;
	public DeleteDiversionUndoableEdit(Diversion diversion, WorkflowDiagram ed) {
		super();
		this.diversion = diversion;
		this.diagram = ed;
	}
	public void undo() throws CannotUndoException {
		super.undo();
		try{
			diagram.add(diversion);
		}catch(Exception ex){
			JOptionPane.showMessageDialog(diagram,"无法撤销删除转移线操作！");
			ex.printStackTrace();
		}
	}
	public void redo() throws CannotRedoException {
		super.redo();
		try{
			diagram.remove(diversion);
		}catch(Exception ex){
			JOptionPane.showMessageDialog(diagram,"无法恢复删除转移线操作！");
			ex.printStackTrace();
		}
	}
	private Diversion diversion;
	private WorkflowDiagram diagram;
}
