/*
 * Holds one shared encrypt machine, created when the class loads and returned to every caller.
 */
package com.syratra.oa;

/**
 * 取得系统使用的密码机制
 */
public class GetEncryptMachineTool {

	private static EncryptMachine machine = new FlaseSimpleEncryptMachine();

	public static EncryptMachine getEncryptMachine() {
		return machine;
	}
}
