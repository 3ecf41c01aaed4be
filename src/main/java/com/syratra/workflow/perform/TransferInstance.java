/*
 * Contract for the per-process handler that Server calls. startActivity returns HTML to show for
 * an activity, and performActivity consumes the submitted request.
 */
package com.syratra.workflow.perform;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 任务实例接口
 *
 */
public interface TransferInstance
{
	public String startActivity(HttpServletRequest request,HttpServletResponse response)
	throws Exception;
	public void performActivity(HttpServletRequest request,HttpServletResponse response)
	throws Exception;
	public String[] getSummery();
	public String getId();
	public Hashtable getAttributes();
	public String getEntityId(String activityId);
}
