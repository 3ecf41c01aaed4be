/*
 * Undo record for reconnecting the head end of a diversion, built with the head activity and head
 * position the diversion had before the change. Undo first captures the current head and position
 * and then restores the old pair; redo reapplies the captured pair. The super.undo and super.redo
 * calls keep the standard can-undo and can-redo state checks.
 */
package com.syratra.workflow.define;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * ChangeHeadDiversionUndoableEdit 表达转移线连接变化操作的撤销
 */
class ChangeHeadDiversionUndoableEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = 7666829211894298545L;
	public ChangeHeadDiversionUndoableEdit(Activity preHead, int prePos, Diversion diversion) {
		super();
		head = preHead;
		headY = prePos;
		this.diversion = diversion;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		// A null previous head means nothing is restored. The current head is kept for redo.
		if(head!=null) {
			newHead = diversion.getHead();
			newHeadY = diversion.getHeadY();
			diversion.setHead(head);
			diversion.setHeadY(headY);
		}
	}
	public void redo() throws CannotRedoException {
		super.redo();
		if(head!=null) {
			diversion.setHead(newHead);
			diversion.setHeadY(newHeadY);
		}
	}
	private Diversion diversion;
	private Activity head = null;	//在替换HeadActivity之前的
	private int headY;
	private Activity newHead = null;	//替换后的,供恢复
	private int newHeadY;
}
