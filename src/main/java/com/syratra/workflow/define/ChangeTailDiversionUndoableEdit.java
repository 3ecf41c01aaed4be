package com.syratra.workflow.define;

import javax.swing.undo.AbstractUndoableEdit;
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
		// A null previous tail means nothing is restored. Redo is not overridden, so it does not
		// change the diversion.
		if(tail!=null) {
			diversion.setTail(tail);
			diversion.setTailY(tailY);
		}
	}
	private Diversion diversion;
	private Activity tail = null;	//在替换TailActivity之前的
	private int tailY;
}
