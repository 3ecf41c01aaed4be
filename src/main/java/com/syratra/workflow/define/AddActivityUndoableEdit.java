/*
 * Records the addition of an activity to an actor for Swing undo: undo deletes the activity and
 * redo inserts it again. Errors are reported in a dialog over the current diagram and printed,
 * never rethrown.
 */
package com.syratra.workflow.define;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * AddActivityUndoableEdit 表达一个Activity在一个执行者中的被增加
 */
class AddActivityUndoableEdit extends AbstractUndoableEdit {
    private static final long serialVersionUID = 3576031501557811694L;
	public AddActivityUndoableEdit(Actor actor, Activity activity, int index) {
		super();
		this.activity = activity;
		this.actor = actor;
		this.index = index;
	}
	public void undo() throws CannotUndoException {
		try{
			activity.delete();
		}catch(Exception ex){
			JOptionPane.showMessageDialog(DesignerApplet
					.getApplet().getCurDiagram(),"无法撤销增加活动操作！");
			ex.printStackTrace();
		}
	}
	public void redo() throws CannotRedoException {
		try{
			// The saved index is a child position inside the actor, and the child there must be an
			// ActivityGlue; otherwise the cast fails and the error dialog appears.
			actor.addActivity(activity, (ActivityGlue)actor.getComponent(index));
		}catch(Exception ex){
			JOptionPane.showMessageDialog(DesignerApplet
					.getApplet().getCurDiagram(),"无法恢复增加活动操作！");
			ex.printStackTrace();
		}
	}
	private Activity activity;
	private Actor actor;
	private int index;
}
