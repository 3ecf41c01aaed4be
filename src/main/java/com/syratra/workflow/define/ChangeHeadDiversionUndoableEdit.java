package com.syratra.workflow.define;

import javax.swing.undo.AbstractUndoableEdit;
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
		// A null previous head means nothing is restored. Redo is not overridden, so it does not
		// change the diversion.
		if(head!=null) {
			diversion.setHead(head);
			diversion.setHeadY(headY);
		}
	}
	private Diversion diversion;
	private Activity head = null;	//在替换HeadActivity之前的
	private int headY;
}
