/*
 * Records adding an actor to a workflow diagram for Swing undo: undo removes the actor and redo
 * adds it back before the ActorGlue at the stored index in the diagram's box. Failures are shown
 * in a dialog over the diagram and printed, never rethrown.
 */
package com.syratra.workflow.define;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * AddActorUndoableEdit 表达一个Actor在一个工作流图中的被增加
 */
class AddActorUndoableEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = -5845582129391274630L;
	public AddActorUndoableEdit(WorkflowDiagram ed, Actor actor, int index) {
		super();
		this.actor = actor;
		this.diagram = ed;
		this.index = index;
	}
	public void undo() throws CannotUndoException {
		try{
			diagram.removeActor(actor);
			// Validating the diagram's grandparent container makes the surrounding layout
			// recompute after the actor is gone.
			diagram.getParent().getParent().validate();
		}catch(Exception ex){
			JOptionPane.showMessageDialog(diagram,"无法撤销增加执行者操作！");
			ex.printStackTrace();
		}
	}
	public void redo() throws CannotRedoException {
		try{
			diagram.add(actor,(ActorGlue)diagram.getBox().getComponent(index));
		}catch(Exception ex){
			JOptionPane.showMessageDialog(diagram,"无法恢复增加执行者操作！");
			ex.printStackTrace();
		}
	}
	private Actor actor;
	private WorkflowDiagram diagram;
	private int index;
}
