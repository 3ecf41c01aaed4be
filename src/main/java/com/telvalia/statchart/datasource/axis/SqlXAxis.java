/*
 * X axis whose labels are the first column of a SQL query result; the query comes from the sql
 * attribute and runs in loadDatas.
 */
package com.telvalia.statchart.datasource.axis;

import com.syratra.dbtools.DBTools;

/**
 * 通过sql来生成X轴
 *
 */
public class SqlXAxis extends AbstractXAxis {

	// 从sql查询到的数据，多行一列，第一行为表头
	private String[][] datas = null;
    
	public int getLength() {
		// Row 0 is the header, so positions shift by one; a result with only the header gives
		// length 0.
		return datas.length - 1;
	}

	public String getData(int index) {
		return datas[index + 1][0];
	}

	private String[][] getDatas() {
		try {
			String sql = configElement.getAttribute("sql");
			return DBTools.executeQueryWithTableHead(sql);
		} catch (Exception e) {
			throw new RuntimeException("获取X轴数据错误", e);
		}
	}

	//所有数据由sql来查询
	public void loadDatas() {
		datas = getDatas();
	}

}
