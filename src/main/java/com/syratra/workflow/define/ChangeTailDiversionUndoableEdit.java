/*
 * Undo record for reconnecting the tail end of a diversion, built with the tail activity and tail
 * position the diversion had before the change. Undo first captures the current tail and position
 * and then restores the old pair; redo reapplies the captured pair. The super.undo and super.redo
 * calls keep the standard can-undo and can-redo state checks.
 */
package com.syratra.workflow.define;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * ChangeTailDiversionUndoableEdit 表达转移线连接变化操作的撤销
 */
class ChangeTailDiversionUndoableEdit extends AbstractUndoableEdit {

    private static final long serialVersionUID = -488130470350401617L;
	public ChangeTailDiversionUndoableEdit(Activity preTail, int prePos, Diversion diversion) {
		super();
		tail = preTail;
		tailY = prePos;
		this.diversion = diversion;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		// A null previous tail means nothing is restored. The current tail is kept for redo.
		if(tail!=null) {
			newTail = diversion.getTail();
			newTailY = diversion.getTailY();
			diversion.setTail(tail);
			diversion.setTailY(tailY);
		}
	}
	public void redo() throws CannotRedoException {
		super.redo();
		if(tail!=null) {
			diversion.setTail(newTail);
			diversion.setTailY(newTailY);
		}
	}
	private Diversion diversion;
	private Activity tail = null;	//在替换TailActivity之前的
	private int tailY;
	private Activity newTail = null;	//替换后的,供恢复
	private int newTailY;
}
