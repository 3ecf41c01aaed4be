/*
 * Writes one system-log line for each short message, giving its ID, receiver, whether sending
 * succeeded and the message text.
 */
package com.syratra.note;

import com.syratra.log.SystemLogger;

/**
 * 短信发送日志：每条短信的编号、接收号码、结果和内容记入系统日志（system.log）。
 */
public class Log {
	public static void log(MSM msg, boolean success) throws Exception {
		SystemLogger.getInstance().logMessage("短信" + msg.getID() + " 发往 " + msg.getReceiverUser()
				+ (success ? " 成功: " : " 失败: ") + msg.getMessage());
	}
}
