/*
 * Stamps the time of execution, formatted to the minute as yyyy-MM-dd HH:mm in the JVM's default
 * time zone, into the transfer instance's attributes under f_actiontime.
 */
package com.syratra.workflow.support;

import com.syratra.workflow.perform.TransferInstance;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带动作表单的动作：把执行时间记到表单的f_actiontime中，随表单一起保存
 */
public class TimeRecordAction implements TransferFromAction {
	public void executeAction(TransferInstance transferIns) throws Exception {
		transferIns.getAttributes().put("f_actiontime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}
}
