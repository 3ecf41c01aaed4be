/*
 * Transfer definition that creates a new WithActionFormTransferInstance for the given process
 * instance on each call to createInstance.
 */
package com.syratra.workflow.support;

import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferDef;
import com.syratra.workflow.perform.TransferInstance;

public class WithActionFormTransferDef implements TransferDef {

	public TransferInstance createInstance(ProcessInstance processIns) throws	Exception {
		return	new WithActionFormTransferInstance(processIns);
	}
}
