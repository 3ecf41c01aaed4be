/*
 * Factory that creates the TransferInstance bound to one ProcessInstance.
 */
package com.syratra.workflow.perform;

/**产生任务实例接口
 *
 */
public interface TransferDef {
	public TransferInstance createInstance(ProcessInstance process)
	throws Exception;
}
