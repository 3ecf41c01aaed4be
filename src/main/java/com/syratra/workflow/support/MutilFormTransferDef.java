/*
 * Factory that builds a MutilFormTransferInstance for a process instance; that constructor assigns
 * an id and inserts the row at once.
 */
package com.syratra.workflow.support;

import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferDef;
import com.syratra.workflow.perform.TransferInstance;

public class MutilFormTransferDef implements TransferDef {
	public TransferInstance createInstance(	ProcessInstance processIns) throws Exception{
		return new MutilFormTransferInstance(processIns);
	}
}
