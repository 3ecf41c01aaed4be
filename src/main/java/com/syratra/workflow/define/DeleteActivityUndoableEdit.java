package com.syratra.workflow.define;

import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * DeleteActivityUndoableEdit 表达一个Activity在一个执行者中的被删除
 */
class DeleteActivityUndoableEdit extends AbstractUndoableEdit {

	private static final long serialVersionUID = -3107542786349914207L;

	/**
	 * index is the slot of the glue just before the activity, where undo puts it back.
	 */
	public DeleteActivityUndoableEdit(Actor actor, Activity activity, int index, LinkedList diversions) {
		super();
		this.actor = actor;
		this.activity = activity;
		this.index = index;
		this.diversions = diversions;
	}
	public void undo() throws CannotUndoException {
		super.undo();
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		try{
			// addActivity gives the activity the transfer's new panels, so the panels it had are
			// put back afterwards. A diversion goes back into its group only if the group still
			// exists.
			Map panels = activity.getActivityPanel();
			actor.addActivity(activity, (ActivityGlue)actor.getComponent(index));
			activity.setActivityPanel(panels);
			for(int j=0; j<diversions.size(); j++) {
				Diversion diversion = (Diversion)diversions.get(j);
				DiversionGroup group = diversion.getDiversionGroup();
				if(group != null) {
					if(diagram.getDiversionGroupList().contains(group)) {
						group.getDiversionList().add(diversion);
					} else {
						diversion.setDiversionGroup(null);
					}
				}
				diagram.add(diversion);
			}
		}catch(Exception ex){
			JOptionPane.showMessageDialog(diagram,"无法撤销删除活动操作！");
			ex.printStackTrace();
		}
	}
	public void redo() throws CannotRedoException {
		super.redo();
		try{
			activity.delete();
		}catch(Exception ex){
			JOptionPane.showMessageDialog(DesignerApplet
					.getApplet().getCurDiagram(),"无法恢复删除活动操作！");
			ex.printStackTrace();
		}
	}
	private Actor actor;
	private Activity activity;
	private int index;
	private LinkedList diversions;
}
