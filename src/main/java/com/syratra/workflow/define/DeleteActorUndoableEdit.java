/*
 * Undo record for deleting an actor from a workflow diagram. It keeps the actor, its former child
 * index in the diagram's box and the diversions that were removed with it. Undo puts the actor
 * back before the ActorGlue at that index and then re-adds each saved diversion in list order;
 * redo removes the actor again. Errors are shown in a dialog and printed.
 */
package com.syratra.workflow.define;

import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * DeleteActorUndoableEdit 表达一个Actor在一个工作流图中的被删除
 *
 */
class DeleteActorUndoableEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = 4129330208539523214L;
	
	public DeleteActorUndoableEdit(Actor actor, WorkflowDiagram ed, int index, LinkedList diversions) {
		super();
		this.actor = actor;
		this.diagram = ed;
		this.index = index;
		this.diversions = diversions;
	}
	public void undo() throws CannotUndoException {
		try{
			diagram.add(actor,(ActorGlue)diagram.getBox().getComponent(index));
			for(int j=0; j<diversions.size(); j++)
				diagram.add((Diversion)diversions.get(j));
		}catch(Exception ex){
			JOptionPane.showMessageDialog(diagram,"无法撤销删除执行者操作！");
			ex.printStackTrace();
		}
	}
	public void redo() throws CannotRedoException {
		try{
			diagram.removeActor(actor);
		}catch(Exception ex){
			JOptionPane.showMessageDialog(diagram,"无法恢复删除执行者操作！");
			ex.printStackTrace();
		}
	}
	private Actor actor;
	private WorkflowDiagram diagram;
	private int index;
	private LinkedList diversions;
}
