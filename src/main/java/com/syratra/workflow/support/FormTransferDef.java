/*
 * Runtime factory whose createInstance builds a FormTransferInstance for the given process
 * instance.
 */
package com.syratra.workflow.support;

import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferDef;
import com.syratra.workflow.perform.TransferInstance;

public class FormTransferDef implements TransferDef
{

	public FormTransferDef()
	{
	}

	public TransferInstance createInstance(ProcessInstance processIns) throws Exception
	{
		return new FormTransferInstance(processIns);
	}
}
