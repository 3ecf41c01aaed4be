/*
 * Puts data into the case the stored password rule asks for before the shared encrypt machine
 * encrypts it, so entered and stored passwords are encrypted alike.
 */
package com.syratra.user;

import com.syratra.dbtools.DBTools;
import com.syratra.oa.GetEncryptMachineTool;

/**
 * 按密码规则(t_setpassrule)加密数据：规则为"不区分大小写"时先转成大写，
 * 与修改密码时保存的值一致
 */
public class EncryptTools {

	public static String getEncryptDataByRight(String data, String item) {
		if (data != null && !isMatchCase()) {
			data = data.toUpperCase();
		}
		return GetEncryptMachineTool.getEncryptMachine().getEncryptData(data, item);
	}

	/**
	 * 没有规则或查询出错时区分大小写
	 */
	private static boolean isMatchCase() {
		try {
			// The rule table is queried on every call, and only its first data row counts.
			String[][] rule = DBTools.executeQueryWithTableHead(
					"select f_matchcase from t_setpassrule");
			// 第一行为表头
			return rule.length < 2 || !"不区分大小写".equals(rule[1][0]);
		} catch (Exception ex) {
			return true;
		}
	}
}
