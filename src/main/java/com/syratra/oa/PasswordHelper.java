/*
 * Reads the initial password from the password-rule table; falls back to "000000" when no data row
 * exists, and returns null when the query throws.
 */
package com.syratra.oa;

import com.syratra.dbtools.DBTools;

public class PasswordHelper {
	public static String getDefaultPass() {
		String sql = "select f_initpass from t_setpassrule";
		String defaultPass = null;
		try {
			String[][] result = DBTools.executeQueryWithTableHead(sql);
			// Row 0 holds the column headers, so a length above 1 means at least one data row
			// exists; the first column of that row is used.
			if (result.length > 1)
				defaultPass = result[1][0];
			else
				defaultPass = "000000";
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return defaultPass;
	}
}
